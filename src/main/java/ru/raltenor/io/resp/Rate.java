package ru.raltenor.io.resp;

import java.io.Serializable;

/**
 * Exchange rate row; boxed fields stay null when the payload omits them, so unboxing needs a null
 * check.
 */
public class Rate implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * Курсы сделки.время  контрактации
     */
    public String rateTime;

    /**
     * На количество единиц валюты
     */
    public Integer unitsCount;

    /**
     * Валюта, из которой покупаем (продаем)
     */
    public String currencyFrom;

    /**
     * Валюта, в которую покупаем (продаемю)
     */
    public String currencyTo;

    /**
     * Значение курса
     */
    public Double rate;
}
