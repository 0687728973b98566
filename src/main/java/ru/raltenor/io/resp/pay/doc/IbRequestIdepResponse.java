package ru.raltenor.io.resp.pay.doc;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

/**
 * Открытие счета банковского вклада (вся информация)
 * 
 */
public class IbRequestIdepResponse implements Serializable {

	/**
	 * Fixed serialization version. Form order is debit account at 1, interest account at 2 and
	 * refund account at 3, whatever the declaration order. Other fields are not displayed.
	 */
	public static final long serialVersionUID = 1L;

	/** Id типа вклада */
	public Long idepType;
	
	/** Дата открытия */
	public String dateOpen;
	/* Ставка (% годовых) */
	public Double rate;
	/** Счет зачисления процентов */
	@FormWidget.FormField(fieldType = FormWidget.FormFieldType.MY_ACCOUNT, nameOrder=2, nameId=R.string.schet_zachisleniya_procentov, needDelimiter = false)
	public String accPrc;
	/** Счет для возврата суммы вклада */
	@FormWidget.FormField(fieldType = FormWidget.FormFieldType.MY_ACCOUNT, nameOrder=3, nameId=R.string.schet_dlia_vozvrata_summi_vklada, needDelimiter = false)
	public String accRest;
	/** Счет списания */
	@FormWidget.FormField(fieldType = FormWidget.FormFieldType.MY_ACCOUNT, nameOrder=1, nameId=R.string.schet_spisaniya, needDelimiter = false)
	public String accDeb;
	/** Дата закрытия  */
	public String dateClose;
	/** Счет внутренний */
	public String accDep;
	/** Сумма вклада */
	public Double amount;
	/** Валюта*/
	public String currency;
	
	/** Период в месяцах */
	public Long period;
	
	
}
