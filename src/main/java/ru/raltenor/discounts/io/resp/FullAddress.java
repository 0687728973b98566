/*
 * Structured address with region, settlement, country, street, number and post code, plus a map
 * region id.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

public class FullAddress implements Serializable {
	public static final long serialVersionUID = 1L;

	public Long mapRegionId;
	public String region;
	public String settlement;
	public String country;
	public String street;
	public String number;
	public String postCode;

}
