/*
 * Cash operation record that inherits error-code handling from ErrorCodeHolder. Its fields carry
 * FormField tags with string resources at orders 1 to 10, except accDebDesc, which is tagged with
 * FormField4 order 1 instead.
 */
package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.ui.FormWidget.FormWidget.FormField;
import ru.raltenor.ui.FormWidget.FormWidget.FormField4;

public class CashOper extends ErrorCodeHolder {

	public static final long serialVersionUID = 1L;

	@FormField(nameId = R.string.na_schet, nameOrder = 1)
	public String accCred;

	@FormField(nameId = R.string.poluchatel, nameOrder = 2)
	public String accCredDesc;

	@FormField(nameId = R.string.so_scheta, nameOrder = 3)
	public String accDeb;

	/**
	 * Because this field is tagged FormField4, the FormField sequence has no order 4 and jumps
	 * from accDeb at 3 to amount at 5.
	 */
	@FormField4(nameId = R.string.mesto, nameOrder = 1)
	public String accDebDesc;

	@FormField(nameId = R.string.summa_zachislenia, nameOrder = 5)
	public Double amount;

	@FormField(nameId = R.string.valuta_zachislenia, nameOrder = 6)
	public String curr;

	@FormField(nameId = R.string.dopolnitelnaya_informaciya, nameOrder = 7)
	public String description;

	@FormField(nameId = R.string.data_zachisleniya, nameOrder = 8)
	public String operDate;
	
	@FormField(nameId = R.string.office_zachisleniya, nameOrder = 9)
	public String accCredOffice;

	@FormField(nameId = R.string.office_spisaniya, nameOrder = 10)
	public String accDebOffice;
}
