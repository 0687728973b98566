/*
 * Typed view of a pattern's document body, filled by IbDocPattern.getDocument, which converts the
 * untyped doc into this class with Gson. Besides payProps it holds debit and credit accounts with
 * their amounts, plus several short-named string fields.
 */
package ru.raltenor.io.resp.pay.doc.pattern;

import java.io.Serializable;

import ru.raltenor.io.resp.rec.IbPayProp;

public class IbPayPatternsBaseFieldsDoc implements Serializable {

    public static final long serialVersionUID = 1L;

    public IbPayProp[] payProps;

    //Счет дебетуемый
    public String accDeb;

    //Сумма, в валюте счета дебетуемого
    public Double amountDeb;

    //Счет кредитуемый
    public String accCred;

    //Сумма кредитуемая
    public Double amount;

    public String docDesc;
    public String srcType;
    public Long recId;
    public String RCliName;
    public String RCliInn;
    public String RCliKpp;
    public String RBankBic;
}
