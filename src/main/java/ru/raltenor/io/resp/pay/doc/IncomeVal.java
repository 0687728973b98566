/*
 * Response data object with nine String fields, each tagged by FormWidget.FormField with a string
 * resource and a nameOrder running 1 to 9 in declaration order; error code state comes from
 * ErrorCodeHolder.
 */
package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.R;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.ui.FormWidget.FormWidget;

public class IncomeVal extends ErrorCodeHolder {
    public static final long serialVersionUID = 1L;

    @FormWidget.FormField(nameId = R.string.schet_zachisleniya, nameOrder = 1)
    public String accCredit;
    @FormWidget.FormField(nameId = R.string.informaciya_o_vladelce_scheta_zachisleniya, nameOrder = 2)
    public String accCredDesc;
    @FormWidget.FormField(nameId = R.string.schet_spisaniya, nameOrder = 3)
    public String accDeb;
    @FormWidget.FormField(nameId = R.string.inforamciya_o_vladelce_scheta_spisaniya, nameOrder = 4)
    public String accDebDesc;
    /**
     * The amount is kept as a String here, so any numeric parsing or formatting falls to the code
     * that reads it.
     */
    @FormWidget.FormField(nameId = R.string.summa_operacii, nameOrder = 5)
    public String amount;
    @FormWidget.FormField(nameId = R.string.valuta_operacii, nameOrder = 6)
    public String curr;
    @FormWidget.FormField(nameId = R.string.opisanie_operacii, nameOrder = 7)
    public String description;
    @FormWidget.FormField(nameId = R.string.date, nameOrder = 8)
    public String operDate;
    @FormWidget.FormField(nameId = R.string.vypisca_is_sistemy_swift, nameOrder = 9)
    public String swiftLine;
}
