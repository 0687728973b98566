/*
 * Serializable address split into country, region, settlement, street, number and post code, plus
 * a map region id.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class FullAddress implements Serializable {

    public static final long serialVersionUID = 1;

    public String country;
    public String region;
    public String settlement;
    public String street;
    public String number;
    public String postCode;
    public Long mapRegionId;

}
