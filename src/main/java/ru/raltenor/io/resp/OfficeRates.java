/*
 * Serializable exchange rate between two currencies, with a time, a unit count and a rate.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class OfficeRates implements Serializable {

	public static final long serialVersionUID = 1L;
	public String currencyFrom;
	public String currencyTo;
	public String rateTime;
	public Integer unitsCount;
	public Double rate;

}
