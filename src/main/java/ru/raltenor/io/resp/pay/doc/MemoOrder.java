/*
 * Response data object extending ErrorCodeHolder; each of its thirteen public fields is tagged
 * with FormWidget.FormField, pairing a string resource with a nameOrder that runs 1 to 13 in
 * declaration order.
 */
package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.ui.FormWidget.FormWidget;

public class MemoOrder extends ErrorCodeHolder {
    public static final long serialVersionUID = 1L;

    @FormWidget.FormField(nameId = R.string.so_scheta, nameOrder = 1)
    public String accDeb;
    @FormWidget.FormField(nameId = R.string.na_schet, nameOrder = 2)
    public String accCred;
    @FormWidget.FormField(nameId = R.string.poluchatel, nameOrder = 3)
    public String accCredDesc;
    @FormWidget.FormField(nameId = R.string.data_zachisleniya, nameOrder = 4)
    public String operDate;
    /**
     * accDebDesc is tagged fifth, after operDate, even though by name it pairs with accDeb at
     * position 1.
     */
    @FormWidget.FormField(nameId = R.string.mesto, nameOrder = 5)
    public String accDebDesc;
    /**
     * Unlike the other fields, amount is a Double, so it can be null when absent and needs a null
     * check before unboxing.
     */
    @FormWidget.FormField(nameId = R.string.summa_zachislenia, nameOrder = 6)
    public Double amount;
    @FormWidget.FormField(nameId = R.string.valuta_zachislenia, nameOrder = 7)
    public String curr;
    @FormWidget.FormField(nameId = R.string.assignment, nameOrder = 8)
    public String description;
    @FormWidget.FormField(nameId = R.string.trade_point, nameOrder = 9)
    public String merchantName;
    @FormWidget.FormField(nameId = R.string.merchant_id_sbp, nameOrder = 10)
    public String merchantId;
    @FormWidget.FormField(nameId = R.string.company_name, nameOrder = 11)
    public String companyName;
    @FormWidget.FormField(nameId = R.string.company_tax_id, nameOrder = 12)
    public String companyTaxId;
    @FormWidget.FormField(nameId = R.string.company_acc_code, nameOrder = 13)
    public String companyAccCode;

}
