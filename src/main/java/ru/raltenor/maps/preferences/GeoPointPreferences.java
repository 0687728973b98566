/*
 * Keeps map-related timestamps and location data in shared preferences, under the key names held
 * in the static fields. Reads go through PreferencesUtils in one of two ways: syncRead returns the
 * values directly, while mainOptionsAsyncAction takes a PreferencesCallback to get the result
 * later. Most writes and removals give mainOptionsAsyncAction a PreferencesWriteCallback that
 * edits the supplied editor. The ATM and office update times are the exception: they open
 * "prefs_main_options" directly and call commit or apply. DbGeoPoints calls the remove methods
 * after a database upgrade, so stored times and locations do not outlive the data they describe.
 */
package ru.raltenor.maps.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import ru.raltenor.utils.preferences.PreferencesUtils;

public class GeoPointPreferences {
    /**
     * The server update time is stored as a string, while the ATM, office and reorder times are
     * stored as longs.
     */
    public static String geoPointsServerUpdateTimeKey = "GEO_SERVER_POINTS_UPDATE_TIME";
    public static String atmUpdateTimeKey = "TIME_ATM_STATUS_UPDATE";
    public static String officeUpdateTimeKey = "TIME_OFFICE_STATUS_UPDATE";
    public static String lastLocationKey = "LAST_LOCATION_GEO_LAT_LONG";
    public static String lastReorderKey = "LAST_REORDER_GEO_POINT_TIME";
    public static String latitudeKey = "LATITUDE";
    public static String longitudeKey = "LONGITUDE";


    /**
     * Passes the key and its 0L default to the asynchronous helper together with callback; nothing
     * is returned here.
     */
    public static void getAtmUpdateTime(Context context, PreferencesUtils.PreferencesCallback callback) {
        PreferencesUtils.mainOptionsAsyncAction(context, new String[]{ atmUpdateTimeKey }, new Object[]{ 0l }, callback);
    }
    public static long getAtmUpdateTimeSync(Context context) {
        Object[] values = PreferencesUtils.syncRead(context, new String[]{ atmUpdateTimeKey }, new Object[]{ 0l });
        // The value is parsed from its string form, so a stored 1700L becomes "1700" and then
        // 1700; a failed read, a wrong count or an empty string gives 0.
        if(values != null && values.length == 1 && String.valueOf(values[0]).length() > 0)
            return Long.parseLong(String.valueOf(values[0]));
        return 0;
    }
    public static void removeAtmUpdateTime(Context context) {
        // apply returns at once and the removal reaches disk in the background.
        PreferencesUtils.getSharedPreferences(context, "prefs_main_options").edit().remove(atmUpdateTimeKey).apply();
    }
    /**
     * commit blocks until the value is written, unlike the apply used by setOfficeUpdateTime; the
     * lint annotation only silences the warning about calling commit.
     */
    @SuppressLint("ApplySharedPref")
    public static void setAtmUpdateTime(Context context, Long time) {
        PreferencesUtils.getSharedPreferences(context, "prefs_main_options").edit().putLong(atmUpdateTimeKey, time).commit();
    }


    public static String getGeoPointsServerUpdateTimeKey() {
        return geoPointsServerUpdateTimeKey;
    }

    public static String getGeoPointsServerUpdateTimeSync(Context context) {
        Object[] objects = PreferencesUtils.syncRead(context, new String[]{ geoPointsServerUpdateTimeKey }, new Object[]{ "" });
        // Both a missing key and a stored empty string come back as "".
        if(objects != null && objects.length == 1 && String.valueOf(objects[0]).length() > 0) {
            return String.valueOf(objects[0]);
        }
        return "";
    }

    public static void removeGeoPointsServerUpdateTime(Context context) {
        // Keys and defaults are null because this call only writes; the removal happens inside the
        // write callback on the helper's editor.
        PreferencesUtils.mainOptionsAsyncAction(context, null, null, new PreferencesUtils.PreferencesWriteCallback() {
            @Override
            public void write(SharedPreferences.Editor editor) {
                editor.remove(getGeoPointsServerUpdateTimeKey());
            }
        });
    }

    public static void setGeoPointsServerUpdateTime(Context context, final String value) {
        PreferencesUtils.mainOptionsAsyncAction(context, null, null, new PreferencesUtils.PreferencesWriteCallback() {
            @Override
            public void write(SharedPreferences.Editor editor) {
                editor.putString(getGeoPointsServerUpdateTimeKey(), value);
            }
        });
    }

    public static String getLastLocationKey() {
        return lastLocationKey;
    }

    public static String getLastLocation(Context context) {
        Object[] objects = PreferencesUtils.syncRead(context, new String[]{lastLocationKey}, new Object[]{""});
        // There is no length check here, so a stored empty string is returned as "" just like a
        // missing value.
        if(objects != null && objects.length == 1) {
            return String.valueOf(objects[0]);
        }
        return "";
    }

    public static void removeLastLocation(Context context) {
        PreferencesUtils.mainOptionsAsyncAction(context, null, null, new PreferencesUtils.PreferencesWriteCallback() {
            @Override
            public void write(SharedPreferences.Editor editor) {
                editor.remove(getLastLocationKey());
            }
        });
    }

    public static void setLastLocation(Context context, final String value) {
        setLastLocation(context, value, null);
    }

    /**
     * The optional writeCallback adds its own edits to the same editor right after the location
     * string is put; passing null writes only the location.
     */
    public static void setLastLocation(Context context, final String value, final PreferencesUtils.PreferencesWriteCallback writeCallback) {
        PreferencesUtils.mainOptionsAsyncAction(context, null, null, new PreferencesUtils.PreferencesWriteCallback() {
            @Override
            public void write(SharedPreferences.Editor editor) {
                editor.putString(getLastLocationKey(), value);
                if (writeCallback != null)
                    writeCallback.write(editor);
            }
        });
    }

    public static String getLastReorderKey() {
        return lastReorderKey;
    }

    public static long getLastReorder(Context context) {
        Object[] objects = PreferencesUtils.syncRead(context, new String[]{lastReorderKey}, new Object[]{0l});
        // Parsed the same way as the ATM time; a missing or empty value gives 0.
        if(objects != null && objects.length == 1 && String.valueOf(objects[0]).length() > 0) {
            return Long.parseLong(String.valueOf(objects[0]));
        }
        return 0;
    }

    public static void removeLastReorder(Context context) {
        PreferencesUtils.mainOptionsAsyncAction(context, null, null, new PreferencesUtils.PreferencesWriteCallback() {
            @Override
            public void write(SharedPreferences.Editor editor) {
                editor.remove(getLastReorderKey());
            }
        });
    }

    public static void setLastReorder(Context context, final Long value) {
        setLastReorder(context, value, null);
    }

    /**
     * Works like setLastLocation: the reorder time is put first, then any extra edits from
     * writeCallback on the same editor.
     */
    public static void setLastReorder(Context context, final Long value, final PreferencesUtils.PreferencesWriteCallback writeCallback) {
        PreferencesUtils.mainOptionsAsyncAction(context, null, null, new PreferencesUtils.PreferencesWriteCallback() {
            @Override
            public void write(SharedPreferences.Editor editor) {
                editor.putLong(getLastReorderKey(), value);
                if(writeCallback != null)
                    writeCallback.write(editor);
            }
        });
    }

    public static String getLatitudeKey() {
        return latitudeKey;
    }

    public static String getLongitudeKey() {
        return longitudeKey;
    }

    public static Pair<Double, Double> getLocation(Context context) {
        // The defaults are floats because saveLocation stores floats. Each value is converted
        // through its string form, e.g. 55.75f becomes "55.75" and then 55.75.
        Object[] objects = PreferencesUtils.syncRead(context, new String[]{latitudeKey, longitudeKey}, new Object[]{0.0f, 0.0f});
        if(objects != null && objects.length == 2 && objects[0] != null && objects[1] != null) {
            try {
                return new Pair<Double, Double>(Double.valueOf(objects[0].toString()), Double.valueOf(objects[1].toString()));
            } catch(NumberFormatException exc) {
                // Text that cannot be parsed falls back to the same (0.0, 0.0) pair used when the
                // read fails.
                return new Pair<Double, Double>(0.0, 0.0);
            }
        }
        return new Pair<Double, Double>(0.0, 0.0);
    }

    /**
     * A null location writes nothing, so earlier coordinates stay in place. The doubles are
     * narrowed to float, which keeps only about seven significant digits.
     */
    public static void saveLocation(Context context, @Nullable final Location location) {
        PreferencesUtils.mainOptionsAsyncAction(context, null, null, new PreferencesUtils.PreferencesWriteCallback() {
            @Override
            public void write(SharedPreferences.Editor editor) {
                if(location != null) {
                    editor.putFloat(getLatitudeKey(), (float) location.getLatitude());
                    editor.putFloat(getLongitudeKey(), (float) location.getLongitude());
                }
            }
        });
    }

    public static void getOfficeUpdateTime(Context context, PreferencesUtils.PreferencesCallback callback) {
        PreferencesUtils.mainOptionsAsyncAction(context, new String[]{ officeUpdateTimeKey }, new Object[]{ 0l }, callback);
    }

    public static long getOfficeUpdateTimeSync(Context context) {
        Object[] values = PreferencesUtils.syncRead(context, new String[]{officeUpdateTimeKey}, new Object[]{0l});
        if(values != null && values.length == 1 && String.valueOf(values[0]).length() > 0)
            return Long.parseLong(String.valueOf(values[0]));
        return 0;
    }

    public static void setOfficeUpdateTime(Context context, Long time) {
        // This uses apply, unlike setAtmUpdateTime, so the method returns before the value reaches
        // disk.
        PreferencesUtils.getSharedPreferences(context, "prefs_main_options").edit().putLong(officeUpdateTimeKey, time).apply();
    }

    public static void removeOfficeUpdateTime(Context context) {
        PreferencesUtils.getSharedPreferences(context, "prefs_main_options").edit().remove(officeUpdateTimeKey).apply();
    }

}
