/*
 * Groups the fixed server addresses and version suffixes used by the map services. The version
 * constants are joined onto the resource paths when the class is initialised, and one base value
 * is left for assignment at run time.
 */
package ru.raltenor.maps.services;

import ru.raltenor.maps.RaltenorMaps;

/**
 * Хранилище путей к серверу
 */
public class URLS {
	public static final String API_NO_VERSION = "";
	public static final String API_VERSION_1_0 = "/1.0";
	public static final String API_VERSION_1_1 = "/1.1";
	public static final String API_VERSION_2_0 = "/2.0";
	
	public static final String BASE_URL = "";
	public static final String INFO_PATH = "/Info";
	/**
	 * Each full address ends in a version suffix, so GEO_POINTS_URL ends in /1.0 while the ATM and
	 * office status addresses end in /1.1.
	 */
	public static final String GEO_POINTS_URL = "https://www.bank.example/ibMobile/REST/Refs/bank_objects" + API_VERSION_1_0;
	public static final String ATM_STATUS_URL = "https://www.bank.example/ibMobile/REST/Refs/atm_status" + API_VERSION_1_1;
	public static final String OFFICE_STATUS_URL = "https://www.bank.example/ibMobile/REST/Refs/office_status" + API_VERSION_1_1;
    public static final String OFFICE_IMAGES_URL = "https://www.bank.example/clbMobile/images/offices/";

	/**
	 * The INFO_* paths are built from RaltenorMaps.Options.prefixBefore when this class is
	 * initialised, so a later change to that prefix is not seen here.
	 */
	public static final String INFO_BANK_OBJECTS_URL = RaltenorMaps.Options.prefixBefore + "/bank_objects";
	public static final String INFO_ATM_STATUS_URL = RaltenorMaps.Options.prefixBefore + "/atm_status" + API_VERSION_1_1;
	/**
	 * Unlike OFFICE_STATUS_URL, this office-status path carries the 1.0 suffix.
	 */
	public static final String INFO_OFFICE_STATUS_URL = RaltenorMaps.Options.prefixBefore + "/office_status" + API_VERSION_1_0;
	
	public static final String IMAGES_BASE_URL = "https://www.bank.example/clbAvn";
	
	/**
	 * Not final, so it stays null until some caller assigns it.
	 */
	public static String URL_BASE;
}
