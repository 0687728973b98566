package ru.raltenor.io.resp.pay.westernunion;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;

/**
 * Fraud notice and service terms texts, an operator, a promo code and a sender phone, on top of
 * the error code holder.
 */
public class FraudResponse extends ResponseErrorCodeHolder {
    public String transactionOperator;

    public String fraudNoticeText;
    public String fraudNoticePayText;

    public String serviceTermsText;
    public String promoCode;

    public String senderPhone;
}
