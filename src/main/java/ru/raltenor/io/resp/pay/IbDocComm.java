/*
 * Serializable holder of commission and rate figures. All of them are boxed Doubles, so any of
 * them may be null.
 */
package ru.raltenor.io.resp.pay;

import java.io.Serializable;

public class IbDocComm implements Serializable {
	
	public static final long serialVersionUID = 1L;

	public String commTypeName;
	public Double comm;
	public Double minValue;
	public Double feePercentage;
	public Double feeAmount ;
	public Double percent;
	public Double recComm;
	public Double recCurrency;
	public Double rate;
}
