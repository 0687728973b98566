/*
 * Request to open a deposit: debit account, amount, RUR/USD/EUR interest accounts, deposit type
 * and period.
 */
package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

/**
 * Открытие вклада
 * 
 */
public class IbRequestMdep  extends IbDocStatusHolder {

	public static final long serialVersionUID = 1L;

	
	/**
	 * Uses MY_ACCOUNT_EXTENDED, while amount has the lower nameOrder, 3.
	 */
	@FormWidget.FormField(nameOrder=4,nameId=R.string.schet_spisaniya, fieldType = FormWidget.FormFieldType.MY_ACCOUNT_EXTENDED)
	public String accDeb;
	
	@FormWidget.FormField(nameOrder=3,nameId=R.string.summa_spisania)
	public Double amount;
	
	public String accPrcRur;
	
	public String accPrcUsd;
	
	public String accPrcEur;
	
	public Long idepType;

	public Long period;
	
}
