package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

/**
 * Пополнение счета банковского вклада (вся информация) 
 * 
 */
public class IbRefuelIdep extends IbDocStatusHolder {

	/**
	 * Fixed serialization version. Form order is deposit id at 1, debit account at 2 and amount at
	 * 3, which differs from declaration order.
	 */
	public static final long serialVersionUID = 1L;

	/** Id вклада */
	@FormWidget.FormField(nameOrder=1, nameId=R.string.id_vklada)
	public Long idepId;

	/** Сумма зачисления */
	@FormWidget.FormField(nameOrder=3, nameId=R.string.summa_zachislenia)
	public Double amount;
	
	/** Счет списания для пополнения*/
	@FormWidget.FormField(fieldType = FormWidget.FormFieldType.MY_ACCOUNT, nameOrder=2, nameId=R.string.schet_spisaniya)
	public String accDeb;
	
	
}
