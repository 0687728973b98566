/*
 * Response for opening a deposit: deposit type, open and close dates, rate, amount, currency,
 * period, and the debit, interest and refund accounts. Only the five account fields carry
 * FormField annotations, all of type MY_ACCOUNT.
 */
package ru.raltenor.io.resp.pay.doc;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

/**
 * Открытие вклада (ответ)
 * 
 */
public class IbRequestMdepResponse  implements Serializable {

	/**
	 * Fixed stream version for this Serializable class; changing it stops previously serialized
	 * instances from being read back.
	 */
	public static final long serialVersionUID = 1L;

	/** Id типа вклада */
	public Long idepType;
	
	/** Дата открытия */
	public String dateOpen;
	/* Ставка (% годовых) */
	public Double rate;
	
	/**
	 * nameOrder values interleave currencies. Order 1 is the debit account, 2 and 3 are the RUR
	 * interest and refund accounts, and 4 and 5 are the USD ones, which differs from declaration
	 * order.
	 */
	@FormWidget.FormField(fieldType = FormWidget.FormFieldType.MY_ACCOUNT, nameOrder=1, nameId=R.string.schet_spisaniya, needDelimiter = false)
	public String accDeb;
	
	@FormWidget.FormField(fieldType = FormWidget.FormFieldType.MY_ACCOUNT, nameOrder=2, nameId=R.string.schet_zachisleniya_procentov_rur, needDelimiter = false)
	public String accPrcRur;
	
	@FormWidget.FormField(fieldType = FormWidget.FormFieldType.MY_ACCOUNT, nameOrder=4, nameId=R.string.schet_zachisleniya_procentov_usd, needDelimiter = false)
	public String accPrcUsd;
	
	@FormWidget.FormField(fieldType = FormWidget.FormFieldType.MY_ACCOUNT, nameOrder=3, nameId=R.string.schet_dlia_vozvrata_summi_vklada_rur, needDelimiter = false)
	public String accRestRur;
	
	@FormWidget.FormField(fieldType = FormWidget.FormFieldType.MY_ACCOUNT, nameOrder=5, nameId=R.string.schet_dlia_vozvrata_summi_vklada_usd, needDelimiter = false)
	public String accRestUsd;
	
	/** Дата закрытия  */
	public String dateClose;
	
	/** Сумма вклада */
	public Double amount;
	/** Валюта*/
	public String currency;
	
	/** Период в месяцах */
	public Long period;

	
}
