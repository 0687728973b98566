/*
 * Holds REST base addresses; the discounts base extends the maps base.
 */
package ru.raltenor.utils;

public class URLS {
    public final static String BASE_URL_MAPS = "https://www.bank.example/ibMobile/REST/Refs";
    public final static String BASE_URL_DISCOUNTS = BASE_URL_MAPS + "/discounts/1.0/";

}
