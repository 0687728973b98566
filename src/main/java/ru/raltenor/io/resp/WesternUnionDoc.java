package ru.raltenor.io.resp;

import ru.raltenor.io.resp.pay.doc.IbDocStatusHolder;

/**
 * Response bean for a money transfer document; status fields come from IbDocStatusHolder. Amounts
 * are primitive doubles, so an absent value reads as 0.0 rather than null.
 */
public class WesternUnionDoc extends IbDocStatusHolder {

    /** Страна получателя перевода */
    public String destinationCountry;
    
    /** Страна получателя перевода (английский) */
    public String destinationCountryName;
    
    /** Страна получателя перевода (русский) */
    public String destinationCountryNameRus;
    
    /** Имя */
    public String receiverFirstName;
    
    /** Второе имя получателя */
    public String receiverMiddleName;
    
    /** Фамилия */
    public String receiverLastName;
    
    /** Текст сообщения */
    public String message;
    
    /** Штат-получатель(английский) */
    public String receiverState;
    
    /** Штат-получатель (русский) */
    public String receiverStateRus;
    
    /** Основной денежный перевод */
    public double principal;
    
    /** Комиссионный сбор */
    public double charges;
    
    /** Сумма комиссии к списанию */
    public double commDeb;
    
    /** Всего - сумма перевода и комиссии */
    public double gross;
    
    /** Приблизительное значение выплаты */
    public double expectedActualPayout;
    
    /** Скидка */
    public double promotionDiscountAmount;
    
    /** Курс */
    public double rate;
    
    /** Текущая ставка */
    public double currentfx;
    
    /** Флаг согласия с курсом */
    public boolean cursAgree;
    
    /** Номер карты My WU */
    public String mywunumber;
    
    /** Материнская фамилия получателя */
    public String receiverMathernalname;
    /**
     * Receiver city, kept alongside receiverState and destinationCountry.
     */
    public String receiverCity;
    
    /** Код валюты источника */
    public String originatingCurrencyCode;
    
    /**
     * Destination currency name; the Rus variant below holds the Russian form, as with the country
     * and state fields.
     */
    public String destinationCurrencyName;
    
    public String destinationCurrencyNameRus;
    /**
     * Amount currency, held as a string.
     */
    public String amountCurr;
    
    /** Идентификатор документа */
    public long docId;
    
    /** Может ли получить MTCN */
    public Boolean canGetMtcn;
    /**
     * Service terms and fraud notice texts, held as strings.
     */
    public String serviceTermsText;
    public String fraudNoticeText;
    
    /** Код */
    public String phAccountCode;
    /**
     * Sender birth country, in the same English and Russian pair as the destination country.
     */
    public String senderBirthCountryRus;
    public String senderBirthCountry;
    public String senderPromoCode;
    public String senderPhone;  
    public String moneyTransferType;
    /**
     * Primitive boolean, so an absent value reads as false, unlike the nullable canGetMtcn.
     */
    public boolean payWithoutIdIndicatorBoolean;
    
    /** Код валюты получателя */
    public String destinationCurrencyCode;
    
}
