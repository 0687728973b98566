/*
 * Payment requisites response holding rur, usd and eur groups of receiver and bank fields, plus a
 * payment description. Every field except type carries a FormField label, with nameOrder running
 * from 1 to 20. getRequisitesString joins the non-empty fields into one text block in a fixed
 * order. isEmpty tests the same nineteen fields, so when it returns true getRequisitesString adds
 * no line and returns an empty string.
 */
package ru.raltenor.io.resp;

import android.content.Context;
import android.text.TextUtils;

import ru.raltenor.R;
import ru.raltenor.ui.FormWidget.FormWidget;

public class PayRequisitesResponse extends ErrorCodeHolder {

    /**
     * Not annotated and read by neither method below.
     */
    public String type;
    /**
     * rurBankAddress has a FormField entry but is left out of getRequisitesString and isEmpty, so
     * a response holding only an address counts as empty.
     */
    @FormWidget.FormField(nameId = R.string.adres_banka, nameOrder = 1, needDelimiter = false)
    public String rurBankAddress;
    @FormWidget.FormField(nameId = R.string.bic, nameOrder = 2, needDelimiter = false)
    public String rurBankBIC;
    @FormWidget.FormField(nameId = R.string.k_c, nameOrder = 3, needDelimiter = false)
    public String rurBankCorrAcc;
    @FormWidget.FormField(nameId = R.string.inn, nameOrder = 4, needDelimiter = false)
    public String rurBankINN;
    @FormWidget.FormField(nameId = R.string.bank, nameOrder = 5, needDelimiter = false)
    public String rurBankName;
    @FormWidget.FormField(nameId = R.string.nomer_scheta, nameOrder = 6, needDelimiter = false)
    public String rurReceiverAcc;
    @FormWidget.FormField(nameId = R.string.derjatel_scheta, nameOrder = 7, needDelimiter = false)
    public String rurReceiverName;
    /**
     * Labels repeat across currencies: intermediary, swift, account_with_institution,
     * account_of_beneficiary and beneficiary each serve usd and eur fields, which differ only in
     * nameOrder.
     */
    @FormWidget.FormField(nameId = R.string.intermediary, nameOrder = 8, needDelimiter = false)
    public String usdBankIntermediaryName;
    @FormWidget.FormField(nameId = R.string.swift, nameOrder = 9, needDelimiter = false)
    public String usdBankIntermediarySWIFT;
    @FormWidget.FormField(nameId = R.string.account_with_institution, nameOrder = 10, needDelimiter = false)
    public String usdBankName;
    @FormWidget.FormField(nameId = R.string.swift, nameOrder = 11, needDelimiter = false)
    public String usdBankSWIFT;
    @FormWidget.FormField(nameId = R.string.account_of_beneficiary, nameOrder = 12, needDelimiter = false)
    public String usdReceiverAcc;
    @FormWidget.FormField(nameId = R.string.beneficiary, nameOrder = 13, needDelimiter = false)
    public String usdReceiverName;
    @FormWidget.FormField(nameId = R.string.intermediary, nameOrder = 14, needDelimiter = false)
    public String eurBankIntermediaryName;
    @FormWidget.FormField(nameId = R.string.swift, nameOrder = 15, needDelimiter = false)
    public String eurBankIntermediarySWIFT;
    @FormWidget.FormField(nameId = R.string.account_with_institution, nameOrder = 16, needDelimiter = false)
    public String eurBankName;
    @FormWidget.FormField(nameId = R.string.swift, nameOrder = 17, needDelimiter = false)
    public String eurBankSWIFT;
    @FormWidget.FormField(nameId = R.string.account_of_beneficiary, nameOrder = 18, needDelimiter = false)
    public String eurReceiverAcc;
    @FormWidget.FormField(nameId = R.string.beneficiary, nameOrder = 19, needDelimiter = false)
    public String eurReceiverName;
    /**
     * This is the only field with needDelimiter = true.
     */
    @FormWidget.FormField(nameId = R.string.naznachenie_plateja, nameOrder = 20, needDelimiter = true)
    public String description;

    /**
     * Appends one formatted line per non-empty field. A separator is added only when text already
     * holds something, so the result never starts with a newline. The order is rur receiver,
     * account, bank, corr account, BIC and INN, then the usd and eur blocks, then description,
     * which differs from nameOrder. For example, with rurReceiverName "A", rurBankBIC "B" and
     * usdBankIntermediaryName "C", the result is the poluchatel line for A, a newline, the bik
     * line for B, a blank line, then the intermediary line for C.
     */
    public String getRequisitesString(Context context) {
        String text = "";
        if (!TextUtils.isEmpty(rurReceiverName)) {
            // getString(id, arg) formats the field value into the resource string, here
            // requisites_poluchatel_x with rurReceiverName.
            text += context.getString(R.string.requisites_poluchatel_x, rurReceiverName);
        }
        if (!TextUtils.isEmpty(rurReceiverAcc)) {
            if (text.length() > 0) text += "\n";
            text += context.getString(R.string.requisites_schet_x, rurReceiverAcc);
        }
        if (!TextUtils.isEmpty(rurBankName)) {
            if (text.length() > 0) text += "\n";
            text += context.getString(R.string.requisites_bank_x, rurBankName);
        }
        if (!TextUtils.isEmpty(rurBankCorrAcc)) {
            if (text.length() > 0) text += "\n";
            text += context.getString(R.string.requisites_k_s_x, rurBankCorrAcc);
        }
        if (!TextUtils.isEmpty(rurBankBIC)) {
            if (text.length() > 0) text += "\n";
            text += context.getString(R.string.requisites_bik_x, rurBankBIC);
        }
        if (!TextUtils.isEmpty(rurBankINN)) {
            if (text.length() > 0) text += "\n";
            text += context.getString(R.string.requisites_inn_x, rurBankINN);
        }
        // The usd block follows the rur lines with a single newline, so no blank line separates
        // the two blocks.
        if (!TextUtils.isEmpty(usdReceiverName)) {
            if (text.length() > 0) text += "\n";
            text += context.getString(R.string.requisites_beneficiary_x, usdReceiverName);
        }
        if (!TextUtils.isEmpty(usdReceiverAcc)) {
            if (text.length() > 0) text += "\n";
            text += context.getString(R.string.requisites_account_of_beneficiary_x, usdReceiverAcc);
        }
        if (!TextUtils.isEmpty(usdBankIntermediaryName)) {
            // A double newline leaves a blank line before the usd intermediary, usd institution,
            // eur beneficiary, eur intermediary and eur institution entries. Every other entry
            // follows a single newline.
            if (text.length() > 0) text += "\n\n";
            text += context.getString(R.string.requisites_intermediary_x, usdBankIntermediaryName);
        }
        if (!TextUtils.isEmpty(usdBankIntermediarySWIFT)) {
            if (text.length() > 0) text += "\n";
            text += context.getString(R.string.requisites_swift_x, usdBankIntermediarySWIFT);
        }
        if (!TextUtils.isEmpty(usdBankName)) {
            if (text.length() > 0) text += "\n\n";
            text += context.getString(R.string.requisites_account_with_institution_x, usdBankName);
        }
        if (!TextUtils.isEmpty(usdBankSWIFT)) {
            if (text.length() > 0) text += "\n";
            text += context.getString(R.string.requisites_swift_x, usdBankSWIFT);
        }
        if (!TextUtils.isEmpty(eurReceiverName)) {
            if (text.length() > 0) text += "\n\n";
            text += context.getString(R.string.requisites_beneficiary_x, eurReceiverName);
        }
        if (!TextUtils.isEmpty(eurReceiverAcc)) {
            if (text.length() > 0) text += "\n";
            text += context.getString(R.string.requisites_account_of_beneficiary_x, eurReceiverAcc);
        }
        if (!TextUtils.isEmpty(eurBankIntermediaryName)) {
            if (text.length() > 0) text += "\n\n";
            text += context.getString(R.string.requisites_intermediary_x, eurBankIntermediaryName);
        }
        if (!TextUtils.isEmpty(eurBankIntermediarySWIFT)) {
            if (text.length() > 0) text += "\n";
            text += context.getString(R.string.requisites_swift_x, eurBankIntermediarySWIFT);
        }
        if (!TextUtils.isEmpty(eurBankName)) {
            if (text.length() > 0) text += "\n\n";
            text += context.getString(R.string.requisites_account_with_institution_x, eurBankName);
        }
        if (!TextUtils.isEmpty(eurBankSWIFT)) {
            if (text.length() > 0) text += "\n";
            text += context.getString(R.string.requisites_swift_x, eurBankSWIFT);
        }
        // description uses requisites_description rather than an _x resource, still passes the
        // text as the format argument, and follows a single newline.
        if (!TextUtils.isEmpty(description)) {
            if (text.length() > 0) text += "\n";
            text += context.getString(R.string.requisites_description, description);
        }
        return text;
    }

    /**
     * TextUtils.isEmpty is true for null or zero length, so this returns true when all nineteen
     * fields used by getRequisitesString are null or "". type and rurBankAddress are not checked.
     */
    public boolean isEmpty() {
        return (TextUtils.isEmpty(rurReceiverName) &&
                TextUtils.isEmpty(rurReceiverAcc) &&
                TextUtils.isEmpty(rurBankName) &&
                TextUtils.isEmpty(rurBankCorrAcc) &&
                TextUtils.isEmpty(rurBankBIC) &&
                TextUtils.isEmpty(rurBankINN) &&
                TextUtils.isEmpty(usdReceiverName) &&
                TextUtils.isEmpty(usdReceiverAcc) &&
                TextUtils.isEmpty(usdBankIntermediaryName) &&
                TextUtils.isEmpty(usdBankIntermediarySWIFT) &&
                TextUtils.isEmpty(usdBankName) &&
                TextUtils.isEmpty(usdBankSWIFT) &&
                TextUtils.isEmpty(eurReceiverName) &&
                TextUtils.isEmpty(eurReceiverAcc) &&
                TextUtils.isEmpty(eurBankIntermediaryName) &&
                TextUtils.isEmpty(eurBankIntermediarySWIFT) &&
                TextUtils.isEmpty(eurBankName) &&
                TextUtils.isEmpty(eurBankSWIFT) &&
                TextUtils.isEmpty(description));
    }

}
