package ru.raltenor.io.resp.pay.doc;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

/**
 * Пополнение счета банковского вклада (вся информация) 
 * 
 */
public class IbRefuelIdepResponse implements Serializable {

	/**
	 * Fixed serialization version. This class implements Serializable directly rather than
	 * extending IbDocStatusHolder, so it carries none of that class's status fields. Only accDeb
	 * appears on the form.
	 */
	public static final long serialVersionUID = 1L;

	/** Id вклада */
	public Long idepId;

	/** Сумма пополнения */
	public Double amount;
	
	/** Счет списания для пополнения*/
	@FormWidget.FormField(fieldType = FormWidget.FormFieldType.MY_ACCOUNT, nameOrder=1, nameId=R.string.schet_spisaniya, needDelimiter = false)
	public String accDeb;
	
	/** Валюта */
	public String currency;
	
}
