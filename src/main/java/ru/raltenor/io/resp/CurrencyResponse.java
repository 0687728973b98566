/*
 * Response carrying an array of Currency rates alongside ErrorCodeHolder data.
 */
package ru.raltenor.io.resp;

public class CurrencyResponse extends ErrorCodeHolder {

    public static final long serialVersionUID = 1L;

    public Currency[] rates;
}
