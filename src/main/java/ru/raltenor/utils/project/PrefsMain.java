/*
 * Names the main preferences file "PREFS" and the key strings stored in it, and lazily creates a
 * single PrefsExchanger bound to that file. The keys are plain strings to pass to that exchanger's
 * read, write and remove methods.
 */
package ru.raltenor.utils.project;

public class PrefsMain
{

	public static final String NAME = "PREFS";

	/**
	 * A second file name; getExchanger opens NAME, not this one.
	 */
	public static final String NAME_WITH_BACKUP = "ru.raltenor_preferences";

	public static final String C2DM_REG_ID = "c2dm_reg_id";

	public static final String DEVICE_UID = "device_uid";

	//Версия скачанного файла акций
	public static final String DISCOUNTS_FILE_VERSION_ID = "discounts_file_version_id";

	//Время последнего обновления акций
	public static final String DISCOUNTS_UPDATE_TIME = "discounts_update_time";

	//Время первого запуска приложения
	public static final String FIRST_START_APPLICATION_TIME = "first_start_application";

	public static final String KEY_FIRST_FINGERPRINT_HELP = "FIRST_FINGERPRINT_HELP_NEW";

	public static final String KEY_LAST_PUSH_TOKEN = "key_last_push_token";

	public static final String KEY_USE_FINGERPRINT = "key_use_fingerprint";

	//Время последней загрузки префс
	public static final String LAST_LOAD_PREFS_TIME = "last_load_prefs_time";

	public static final String LAST_LOCATION_DISCOUNT_LAT_LONG = "last_location_discount_lat_long";

	public static final String LAST_LOCATION_GEO_LAT_LONG = "last_location_geo_lat_long";

	//Время последнего запроса публичных новостей
	public static final String LAST_PUBLIC_NEWS_REQUEST = "last_public_news_request";

	public static final String LAST_REORDER_COMPANY_POINT_TIME = "last_reorder_company_point_time";

	public static final String LAST_REORDER_GEO_POINT_TIME = "last_reorder_geo_point_time";

	public static final String LAST_ROOT_RESULT = "last_root_result";

	/**
	 * PrefsNotClean defines the same key string for the NOT_CLEAN_PREFS file, so a value stored in
	 * one file is not seen through the other.
	 */
	@Deprecated
	public static final String LAST_SELECTED_REGION = "last_selected_region";

	public static final String LAST_SHOW_NOT_GPS_DIALOG = "last_show_not_gps_dialog";

	public static final String LAST_SHOW_NOT_MAP_API_DIALOG = "last_show_not_map_api_dialog";

	public static final String LAST_TIME_CLEAR_AQ_CACHE = "last_time_clear_aq_cache";

	public static final String LAST_VERSION_CODE = "last_version_code";

	//Версия установленного приложения
	public static final String LOCAL_VERSION = "local_version";

	/**
	 * Устарело, переведено в NOT_CLEAN_PREFS
	 */
	@Deprecated
	public static final String LOGIN = "login";

	public static final String NEXT_DOCUMENT_NUMBER = "next_document_number";

	/**
	 * Устарело, переведено в NOT_CLEAN_PREFS
	 */
	@Deprecated
	public static final String SAVE_LOGIN = "save_login";

	public static final String SECTION_STATES = "section_states";

	public static final String SERVER_CURRENT_APPLICATION_VERSION
			= "server_current_application_version";

	public static final String TIME_ATM_STATUS_UPDATE = "time_atm_status_update";

	public static final String TIME_OFFICE_STATUS_UPDATE = "time_office_status_update";

	/**
	 * Created on the first getExchanger call and reused after that; the field is public, so
	 * assigning it replaces the instance that all later calls receive.
	 */
	public static PrefsExchanger exchanger;

	public static PrefsExchanger getExchanger()
	{
		if (exchanger == null)
		{
			exchanger = new PrefsExchanger(NAME);
		}
		return exchanger;
	}

}
