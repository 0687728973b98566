/*
 * Serializable exchange-rate entry with source and target currency, rate value, unitsCount and
 * rateTime.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

public class OfficeRates implements Serializable {
    public static final long serialVersionUID = 1L;


    public String currencyFrom;
    public String currencyTo;
    public Double rate;
    public Integer unitsCount;
    public String rateTime;
}
