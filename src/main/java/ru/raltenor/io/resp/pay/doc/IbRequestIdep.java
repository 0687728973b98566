package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

/**
 * Открытие счета банковского вклада (вся информация)
 * 
 */
public class IbRequestIdep extends IbDocStatusHolder {

	/**
	 * Fixed serialization version. Only the two account fields are shown on the form: debit
	 * account first, then interest account. Amount, type and period are not displayed.
	 */
	public static final long serialVersionUID = 1L;

	/** Id типа вклада */
	public Long idepType;

	/** Сумма вклада */
	public Double amount;
	
	/** Счет для списания */
	@FormWidget.FormField(nameOrder=1,nameId=R.string.schet_spisaniya, fieldType = FormWidget.FormFieldType.MY_ACCOUNT)
	public String accDeb;
	
	/** Счет для зачисления процентов*/
	@FormWidget.FormField(nameOrder=2,nameId=R.string.schet_zachisleniya_procentov, fieldType = FormWidget.FormFieldType.MY_ACCOUNT)
	public String accPrc;
	
	/** Период в месяцах */
	public Long period;
	
	
}
