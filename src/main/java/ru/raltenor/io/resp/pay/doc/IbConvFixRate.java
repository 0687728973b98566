/*
 * Currency conversion document. The two accounts, two amounts, commission and curs are
 * FormField-tagged at orders 1 to 6. All of them set needDelimiter false except curs, which keeps
 * the default. The currency codes and mainAmount are plain strings.
 */
package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget.FormField;
import ru.raltenor.ui.FormWidget.FormWidget.FormFieldType;

public class IbConvFixRate extends IbDocStatusHolder {

	public static final long serialVersionUID = 1L;

	@FormField(nameId = R.string.so_scheta, nameOrder = 1, needDelimiter = false, fieldType = FormFieldType.MY_ACCOUNT)
	public String accDeb;

	@FormField(nameId = R.string.na_schet, nameOrder = 2, needDelimiter = false, fieldType = FormFieldType.MY_ACCOUNT)
	public String accCred;

	@FormField(nameId = R.string.summa_spisania, nameOrder = 3, needDelimiter = false)
	public Double amountDeb;
	
	@FormField(nameId = R.string.summa_zachislenia, nameOrder = 4, needDelimiter = false)
	public Double amountCred;

	@FormField(nameId = R.string.komissiya, nameOrder = 5, needDelimiter = false)
	public Double commDeb;
	
	@FormField(nameId = R.string.kurs, nameOrder = 6)
	public Double curs;
	
	public String upperCurr;
	public String currDeb;
	public String currCred;
	public String lowerCurr;
	public String mainAmount;
	
	/**
	 * Returns the currency of the pair that is not upperCurr. If upperCurr equals currCred it
	 * returns currDeb, otherwise currCred; for example, upperCurr "USD", currDeb "RUB" and
	 * currCred "USD" give "RUB". A value matching neither currency also yields currCred. upperCurr
	 * must be non-null, or the call throws NullPointerException.
	 */
	public String getLowerCurr() {
		if(upperCurr.equals(currCred)){
			return currDeb;
		}else{
			return currCred;
		}
	}

}
