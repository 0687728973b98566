/*
 * Typical payment to a service provider: debit account, amount, recipient name and id, and an
 * array of extra parameters. amount has only FormField2, and accDeb and payProps carry both
 * FormField2 and FormField with matching orders 1 and 2. recName and recId have no annotation, and
 * IbTypePayResponse adds a pattern id on top of these fields.
 */
package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

/**
 * Перевод в пользу поставщика услуг: типовая оплата 
 * 
 */
public class IbTypePay extends IbDocStatusHolder {

	public static final long serialVersionUID = 1L;

	/** Сумма */
	@FormWidget.FormField2(nameOrder=4,
			nameId = R.string.summa_zachislenia)
	public Double amount;
	
	/** Счет списания */
	@FormWidget.FormField2(nameOrder=1,
			fieldType = FormWidget.FormFieldType.MY_ACCOUNT, nameId = R.string.so_scheta)
	@FormWidget.FormField(nameOrder=1,
			fieldType = FormWidget.FormFieldType.MY_ACCOUNT, nameId = R.string.so_scheta, needDelimiter = false)
	public String accDeb;

	
	/** Наименование */
	public String recName;
	
	/** Id */
	public Long recId;
	
	/** Доп. параметры (например для типовых платежей)*/
	@FormWidget.FormField2(nameOrder=2,
			nameId = R.string.info_add)
	@FormWidget.FormField(nameOrder=2,
		nameId = R.string.info_add, needDelimiter = false)
	public IbTypePayProp[] payProps;
	
	
}
