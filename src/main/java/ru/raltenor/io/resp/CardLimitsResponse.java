/*
 * Response carrying CardLimit and RegionLimit arrays alongside ErrorCodeHolder data.
 */
package ru.raltenor.io.resp;

public class CardLimitsResponse extends ErrorCodeHolder {
    public static final long serialVersionUID = 1L;

    public CardLimit[] cardLimits;
    public RegionLimit[] regionLimits;

}
