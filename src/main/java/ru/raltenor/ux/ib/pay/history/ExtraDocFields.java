/*
 * Gson target for the JSON stored in a history row's "doc" column; fields are filled by matching
 * key names. Some fields carry FormWidget.FormField annotations giving a label resource and a
 * nameOrder. Two helpers derive values: the amount with a debit fallback, and the currency on the
 * side opposite upperCurr.
 */
package ru.raltenor.ux.ib.pay.history;

import ru.raltenor.R;
import ru.raltenor.io.resp.rec.IbPayProp;
import ru.raltenor.ui.FormWidget.FormWidget;

public class ExtraDocFields {

    public IbPayProp[] payProps;

    public String mtcn;
    public String originatingCurrencyCode;
    public String destinationCurrencyCode;
    public Double expectedActualPayout;
    public Double principal;


    public String docDesc;

    @FormWidget.FormField(nameId = R.string.karta_zachisleniya, nameOrder = 3)
    public String cardCred;
    @FormWidget.FormField(nameId = R.string.karta_spisaniya, nameOrder = 5)
    public String cardDeb;

    @FormWidget.FormField(nameId = R.string.schet_spisaniya, nameOrder = 0)
    public String accDeb;
    @FormWidget.FormField(nameId = R.string.schet_zachisleniya, nameOrder = 1)
    public String accCred;
    @FormWidget.FormField(nameId = R.string.schet_spisaniya, nameOrder = 4)
    public String debAccCode;
    @FormWidget.FormField(nameId = R.string.schet_zachisleniya, nameOrder = 2)
    public String credAccCode;

    public Double amountDeb;
    public Double amountCred;

    public String currDeb;
    public String currCred;
    @FormWidget.FormField(nameId = R.string.komissiya, nameOrder = 2)
    public Double commDeb;

    public Double amount;

    public String curr;
    public String upperCurr;
    public Double curs;

    public String receiverLastName;
    public String receiverFirstName;
    public String receiverMiddleName;

    public String  amountCurr;


    /**
     * Returns amount when present, otherwise amountDeb, which may also be null.
     */
    public Double getAmount() {
        if(amount != null)
            return  amount;
        else
            return amountDeb;



    }

    /**
     * Returns the currency on the other side from upperCurr, ignoring case. For example, with
     * currCred "USD", currDeb "EUR" and upperCurr "usd", it returns "EUR". If neither side
     * matches, it returns null. currCred must be non-null, and so must currDeb whenever currCred
     * does not match, or a NullPointerException is thrown.
     */
    public String getLowerCurr() {
        if(currCred.equalsIgnoreCase(upperCurr)) {
            return currDeb;
        } else if(currDeb.equalsIgnoreCase(upperCurr)) {
            return currCred;
        } else {
            return null;
        }
    }
}
