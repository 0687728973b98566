package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

/**
 * Перевод между своими счетами (вся информация) 
 * 
 */
public class IbOurAccTransfer extends IbDocStatusHolder {

	/**
	 * Fixed serialization version for this Serializable document. Changing it makes previously
	 * serialized instances fail to deserialize.
	 */
	public static final long serialVersionUID = 1L;

	/** Идентификатор платежного поручения */
	public Long docId;
	/** Дата */
	public String docDatBnk;
	/** Тип документа */
	public String docType;
	/** Описание типа */
	public String docTypeDesc;
	/** Идентификатор связанной сущности */
	public Long srcId;
	/** Тип связанной сущности */
	public String srcType;
	
	/** Сумма перевода */
	@FormWidget.FormField2(nameOrder=3, nameId=R.string.summa_perevoda, needDelimiter = false)
	public Double amount;

	/** Сумма дебета */
	public Double amountDeb;
	
	/** Валюта счета дебета */
	public String curr;
	
	/** Счет дебета */
	@FormWidget.FormField2(fieldType = FormWidget.FormFieldType.MY_ACCOUNT, nameOrder=1, nameId=R.string.so_scheta, needDelimiter = false)
	@FormWidget.FormField(fieldType = FormWidget.FormFieldType.MY_ACCOUNT, nameOrder=1, nameId=R.string.so_scheta, needDelimiter = false)
	public String accDeb;
	
	/** Счет кредита */
	@FormWidget.FormField2(fieldType = FormWidget.FormFieldType.MY_ACCOUNT, nameOrder=2, nameId=R.string.na_schet, needDelimiter = false)
	@FormWidget.FormField(fieldType = FormWidget.FormFieldType.MY_ACCOUNT, nameOrder=2, nameId=R.string.na_schet, needDelimiter = false)
	public String accCred;

	/** Дата исполнения документа */
	public String datComplete;
	
	/** Комиссия дебет */
	public Double commDeb;

	
	
}
