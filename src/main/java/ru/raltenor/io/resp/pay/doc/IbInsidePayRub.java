/*
 * Document type extending IbDocStatusHolder. Each tagged field pairs a string resource with its
 * order, and accDeb and accCred are typed MY_ACCOUNT. The last six fields carry no tag and stay
 * outside that sequence.
 */
package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget.FormField;
import ru.raltenor.ui.FormWidget.FormWidget.FormFieldType;

/**
 * Rouble payment within the bank; displayed fields follow nameOrder 1 to 12, all without
 * delimiters.
 */
public class IbInsidePayRub extends IbDocStatusHolder {
	public static final long serialVersionUID = 1L;

	@FormField(nameId = R.string.nomer_documenta, nameOrder = 1, needDelimiter = false)
	public Long docNum;

	@FormField(nameId = R.string.schet_spisaniya, nameOrder = 2, needDelimiter = false, fieldType = FormFieldType.MY_ACCOUNT)
	public String accDeb;

	@FormField(nameId = R.string.poluchatel, nameOrder = 3, needDelimiter = false)
	public String RCliName;
	
	@FormField(nameId = R.string.inn, nameOrder = 4, needDelimiter = false)
	public String RCliInn;

	@FormField(nameId = R.string.schet_zachisleniya, nameOrder = 5, needDelimiter = false, fieldType = FormFieldType.MY_ACCOUNT)
	public String accCred;

	@FormField(nameId = R.string.kpp, nameOrder = 6, needDelimiter = false)
	public String RBankKpp;

	@FormField(nameId = R.string.bank, nameOrder = 7, needDelimiter = false)
	public String RBankName;

	@FormField(nameId = R.string.bic, nameOrder = 8, needDelimiter = false)
	public String RBankBic;

	@FormField(nameId = R.string.k_c, nameOrder = 9, needDelimiter = false)
	public String RBankAccCode;

	@FormField(nameId = R.string.naznachenie_plateja, nameOrder = 10, needDelimiter = false)
	public String docDesc;
	
	/**
	 * incomeCode is tagged, but its incomeCodeDescription further down is not.
	 */
	@FormField(nameId = R.string.payment_code, nameOrder = 11, needDelimiter = false)
	public String incomeCode;

	/**
	 * amountDeb is a boxed Double, so it may be null when the value is absent.
	 */
	@FormField(nameId = R.string.summa_perevoda, nameOrder = 12, needDelimiter = false)
	public Double amountDeb;

	/**
	 * SCliName, docSendType and docSendTypeCode have no FormField tag, so they get no string
	 * resource or order.
	 */
	public String SCliName;
	public String docSendType;
	public String docSendTypeCode;
	public String docDate; // событие в АБС (дата)
	public Long docQueue; // srcId
	public String incomeCodeDescription;
}
