/*
 * Serializable exchange-rate record with the same five fields as OfficeRates, declared as a
 * separate type.
 */
package ru.raltenor.maps.services.responses.geopoints;

import java.io.Serializable;

public class Rate  implements Serializable {
    public static final long serialVersionUID = 1L;


    public String currencyFrom;
    public String currencyTo;
    public Double rate;
    public Integer unitsCount;
    public String rateTime;
}
