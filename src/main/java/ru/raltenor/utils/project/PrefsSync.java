/*
 * Names the SYNC_PREFS preferences file and the key strings for its entries, and hands out one
 * lazily created PrefsExchanger bound to that file.
 */
package ru.raltenor.utils.project;

@SuppressWarnings("Convert2Diamond")
public class PrefsSync {

    public static final String NAME = "SYNC_PREFS";

    public static final String BANKS_SERVER_UPDATE_TIME = "banks_server_update_time";
    public static final String BANKS_LOCAL_UPDATE_TIME = "banks_local_update_time";

    public static final String GEO_SERVER_POINTS_UPDATE_TIME = "geo_points_server_update_time";
    public static final String GEO_POINTS_LOCAL_UPDATE_TIME = "geo_points_local_update_time";

    public static final String RECS_SERVER_UPDATE_TIME = "recs_server_update_time";
    public static final String RECS_LOCAL_UPDATE = "recs_local_update";

    public static final String TAX_PAYMENTS_SERVER_UPDATE_TIME = "tax_payments_server_update_time";

    public static PrefsExchanger exchanger;

    /**
     * Created on the first call and reused afterwards; the static field stays null until then, so
     * go through this method.
     */
    public static PrefsExchanger getExchanger() {
        if (PrefsSync.exchanger == null) {
            PrefsSync.exchanger = new PrefsExchanger(NAME);
        }
        return exchanger;
    }

}
