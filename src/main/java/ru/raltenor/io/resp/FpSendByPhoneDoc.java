/*
 * Gson-mapped pay-by-phone document whose SerializedName tags bind server keys to local names that
 * differ, such as creditorId to phone, acc to code and otbAfter to ostatok.
 */
package ru.raltenor.io.resp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * объект платежи по телефону
 */
public class FpSendByPhoneDoc implements Serializable {

    /**
     * serialVersionUID
     */
    public static final long serialVersionUID = 1L;

    @SerializedName("a02Id")
    public Integer a02Id;

    @SerializedName("amount")
    public String amount;

    @SerializedName("amountCurr")
    public String currCode;

    @SerializedName("creditorBankId")
    public String bankId;

    /**
     * This field has no SerializedName tag, so Gson reads and writes it under the key bankName, as
     * it does for the untagged fields at the end.
     */
    public String bankName;

    @SerializedName("creditorId")
    public String phone;

    @SerializedName("creditorFIO")
    public String fpIniciali;

    @SerializedName("acc")
    public String code;

    @SerializedName("debetorId")
    public String fpPhoneOtpravitel;

    @SerializedName("debtorFIO")
    public String fpotpravitel;

    @SerializedName("otbAfter")
    public String ostatok;

    @SerializedName("operId")
    public String operId;

    @SerializedName("docDesc")
    public String message;

    /**
     * The commission and loanComm are numbers, while amount, ostatok and itogo stay strings.
     */
    @SerializedName("comm")
    public Double commissionAmount;

    @SerializedName("totalSumm")
    public String itogo;

    @SerializedName("loanComm")
    public Double loanComm;

    public String srcId;
    public String srcType;
    public String docStatus;
    public String docStatusDesc;
    public String docType;
    public String docTypeDesc;
    public String docId;
    public String docDatBnk;

}
