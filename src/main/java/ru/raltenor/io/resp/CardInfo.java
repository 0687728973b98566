/*
 * Serializable card details: bank name, CardOwn category, and nullable Mastercard and Visa flags.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class CardInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    public String bankName;

    public CardOwn cardOwn;

    public Boolean mastercard;

    public Boolean visa;
}
