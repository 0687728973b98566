/*
 * Response carrying an array of IdepStat entries; it extends ErrorCodeHolder.
 */
package ru.raltenor.io.resp;

public class IdepStatsResponse extends ErrorCodeHolder {
    public static final long serialVersionUID = 1L;
    public IdepStat[] idepStats;
}
