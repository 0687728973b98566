/*
 * One exchange rate between currencyFrom and currencyTo, with buy and sell rates and a rate time.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class Currency implements Serializable {
    public static final long serialVersionUID = 1L;

    public String lowerCurrency;
    public String upperCurrency;
    public String rateTime;
    public Double sellRate;
    public Double buyRate;
    public String currencyFrom;
    public String currencyTo;

    /**
     * Matches either side ignoring case. A null currencyFrom throws NullPointerException, while a
     * null argument simply gives false.
     */
    public boolean hasCurrency(String currency) {
        return this.currencyFrom.equalsIgnoreCase(currency) || this.currencyTo.equalsIgnoreCase(currency);
    }
}
