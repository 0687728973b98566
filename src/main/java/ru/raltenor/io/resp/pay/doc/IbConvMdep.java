/*
 * Conversion document carrying multId, two currencies, an upper currency, a rate and two amounts,
 * FormField-tagged at orders 2 to 7.
 */
package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget.FormField;

public class IbConvMdep extends IbDocStatusHolder {

	public static final long serialVersionUID = 1L;

	public Long multId;

	@FormField(nameId = R.string.valuta_zachislenia, nameOrder = 2)
	public String currencyCred;

	@FormField(nameId = R.string.valuta_spisania, nameOrder = 3)
	public String currencyDeb;

	@FormField(nameId = R.string.starshaya_valuta_operacii, nameOrder = 4)
	public String upperCurrency;

	@FormField(nameId = R.string.kurs, nameOrder = 5)
	public Double changeRate;

	@FormField(nameId = R.string.summa_zachislenia, nameOrder = 6)
	public Double amountCred;
	
	@FormField(nameId = R.string.summa_spisania, nameOrder = 7)
	public Double amountDeb;

	public String mainAmount;
	
	/**
	 * Same selection as the other getLowerCurr, applied to currencyCred and currencyDeb. A null
	 * upperCurrency throws, and a value matching neither currency yields currencyCred.
	 */
	public String getLowerCurr() {
		if(upperCurrency.equals(currencyCred)){
			return currencyDeb;
		}else{
			return currencyCred;
		}
	}
}
