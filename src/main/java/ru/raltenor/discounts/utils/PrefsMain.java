/*
 * Holds the file name and the key names of the app's main preferences file. It also builds, on
 * first use, the shared PrefsExchanger that reads and writes that file under NAME.
 */
package ru.raltenor.discounts.utils;

public class PrefsMain {

    public final static String NAME = "PREFS";
    public final static String NAME_WITH_BACKUP = "ru.raltenor.ib_preferences";

    public final static String LOCAL_VERSION = "local_version";
    public final static String LAST_REORDER_COMPANY_POINT_TIME = "last_reorder_company_point_time";
    public final static String LAST_REORDER_GEO_POINT_TIME = "last_reorder_geo_point_time";

    public final static String SERVER_CURRENT_APPLICATION_VERSION = "server_current_application_version";
    public final static String LAST_ROOT_RESULT = "last_root_result";
    public final static String LAST_VERSION_CODE = "last_version_code";
    public final static String LAST_LOCATION_GEO_LAT_LONG = "last_location_geo_lat_long";
    public final static String LAST_LOCATION_DISCOUNT_LAT_LONG = "last_location_discount_lat_long";
    public final static String IS_FIRST_LOCATION_DENY = "IS_FIRST_LOCATION_DENY";

    /**
     * LOGIN, SAVE_LOGIN and LAST_SELECTED_REGION use the same strings as PrefsNotClean's keys, but
     * that class stores them in NOT_CLEAN_PREFS, so values here and there stay separate.
     */
    @Deprecated
    public final static String LOGIN = "login";
    @Deprecated
    public final static String SAVE_LOGIN = "save_login";
    @Deprecated
    public final static String LAST_SELECTED_REGION = "last_selected_region";

    public final static String NEXT_DOCUMENT_NUMBER = "next_document_number";
    public final static String LAST_PUBLIC_NEWS_REQUEST = "last_public_news_request";
    public final static String DISCOUNTS_DB_VERSION = "discounts_db_version";
    public final static String DISCOUNTS_UPDATE_TIME = "discounts_update_time";
    public final static String TIME_ATM_STATUS_UPDATE = "time_atm_status_update";
    public final static String TIME_OFFICE_STATUS_UPDATE = "time_office_status_update";
    public static final String C2DM_REG_ID = "c2dm_reg_id";
    public final static String DEVICE_UID = "device_uid";
    public final static String FIRST_START_APPLICATION = "first_start_application";
    public static final String LAST_LOAD_PREFS_TIME = "last_load_prefs_time";
    public static final String SECTION_STATES = "section_states";
    public static final String LAST_SHOW_NOT_GPS_DIALOG = "last_show_not_gps_dialog";
    public static final String LAST_SHOW_NOT_MAP_API_DIALOG = "last_show_not_map_api_dialog";
    public static final String LAST_TIME_CLEAR_AQ_CACHE = "last_time_clear_aq_cache";
    public static final String KEY_USE_FINGERPRINT = "key_use_fingerprint";
    public static final String KEY_FIRST_FINGERPRINT_HELP = "FIRST_FINGERPRINT_HELP";
    /**
     * Public and mutable; getExchanger creates an instance only while this is null, so an instance
     * assigned here is used instead.
     */
    public static PrefsExchanger exchanger;

    public static PrefsExchanger getExchanger() {
        // Built on the first call with NAME; the check has no locking, but any instance it makes
        // points at the same file name, so callers still reach the same preferences.
        if (exchanger == null) {
            exchanger = new PrefsExchanger(NAME);
        }
        return exchanger;
    }

}
