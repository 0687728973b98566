/*
 * Holds what is known about a received Western Union transfer. It covers sender and receiver names
 * and addresses, the receiver's identity document, countries and currencies, amounts and rate, and
 * the bank document ids and status. Fields are public Strings or Doubles with no form annotations.
 * The class declares no serialVersionUID, so Java computes one from its shape, and any field
 * change alters it.
 */
package ru.raltenor.io.resp.pay.doc;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Перевод Western Union: получение
 * 
 */
public class IbWesternUnionReceive implements Serializable {

    /** Счет */
    public String account;

    public String destinationCountry;

    public String originalDestinationCountry;

    public String originalDestinationCurrency;

    public String originatingCountry;

    /**
     * Differs from originatingCountry only in letter case; the two are separate fields holding
     * separate values.
     */
    public String originatingcountry;

    public String compReceiverCityOfBirth;

    public String compReceiverCountryOfBirth;

    public String compReceiverDateOfBirth;

    public String compReceiverIdIssueR;

    public String compReceiverIdNumber;

    public String compReceiverIdPlaceOfIssue;

    public String compReceiverIdType;

    public String compReceiverIdIssueDate;

    public String senderFirstName;

    public String receiverCity;

    public String senderCity;

    public String senderStreet;

    public String senderCountry;

    public String senderPhone;

    public String receiverPhone;

    public String receiverAddress;

    public String senderZip;

    public String senderLocalDeliveryArea;

    public String receiverLocalDeliveryArea;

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

    /** mtcn */
    public String mtcn;

    public String senderLastName;

    public String receiverFirstName;

    public String receiverLastName;

    public Double principal;

    public Double payoutamount;

    public Double expectedActualPayout;

    public Double rate;

    public Double currentfx;

    public String transactionOperator;

    public String filingDateTime;

    /**
     * Gson reads and writes this field under the JSON key fraudNoticePayText, not its Java name,
     * so renaming the field keeps that key unchanged.
     */
    @SerializedName("fraudNoticePayText")
    public String fraudNoticeText;

    /** Статус документа */
    public String docStatusDesc;

    public String docStatus;

    public String originatingCurrencyCode;

    public String destinationCurrencyCode;

    public String originatingCityLocale;

    /** Валюта */
    public String payoutCurrency;

    public String tax;

    public String serviceTermsText;

    public String message;
}
