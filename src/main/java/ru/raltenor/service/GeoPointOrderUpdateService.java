/*
 * Reorders geo points in their content provider by distance from the device and broadcasts
 * ACTION_UPDATE_LOCATION when done. Callers enqueue a location, optionally forced, through
 * startUpdateLocation; updateLastLocation enqueues a forced run with the last saved, current or
 * main-office location. updateGeoPoints skips unforced runs within 5 seconds of the previous one
 * or within 50 m of the stored coordinates. It stores the new coordinates as a JSON array in the
 * "PREFS" shared preferences before updating the provider, and removes them again when the update
 * changes no rows or throws.
 */
package ru.raltenor.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.raltenor.provider.GeoPointsProvider;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.PrefsExchanger;
import ru.raltenor.utils.location.LocationUtils;

public class GeoPointOrderUpdateService extends JobIntentService {

    protected static String TAG = GeoPointOrderUpdateService.class.getSimpleName();

    protected ContentResolver contentResolver;

    private static final String EXTRA_KEY_LOCATION = "location";
    private static final String EXTRA_FORCE = "force";

    public static final String ACTION_UPDATE_LOCATION =
            "action_update_location";

    /**
     * An unforced request, subject to the 5-second and 50 m checks.
     */
    public static void startUpdateLocation(Context context, Location location) {
        startUpdateLocation(context, location, false);
    }

    public static void startUpdateLocation(Context context, Location location, boolean force) {

        // A null location is dropped here, before any work is enqueued.
        if (location == null) return;

        Intent intent = new Intent(context, GeoPointOrderUpdateService.class);

        intent.putExtra(EXTRA_KEY_LOCATION, location);
        intent.putExtra(EXTRA_FORCE, force);

        enqueueWork(context, GeoPointOrderUpdateService.class,
                GeoPointOrderUpdateService.class.hashCode(), intent);

    }

    /**
     * Forces a reorder even when the device has not moved, with the best location at hand.
     */
    public static void updateLastLocation(Context context) {
        Location location = getLastKnownLocation(context);

        startUpdateLocation(context, location, true);
    }

    /**
     * Tries the coordinates saved by the last reorder first, then LocationUtils.getLocation, then
     * the main office location as the final fallback.
     */
    private static Location getLastKnownLocation(Context context) {
        Location location = loadSavedLocation(context);
        if (location == null) {
            location = LocationUtils.getLocation(context);
            if (location == null) {
                location = LocationUtils.getMainOfficeLocation();
            }
        }
        return location;
    }

    private static Location loadSavedLocation(Context context) {
        Location location = null;
        SharedPreferences preferences = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        String latLongPrev = preferences.getString("last_location_geo_lat_long", "");
        if (!TextUtils.isEmpty(latLongPrev)) {
            // Strips the first and last characters (the JSON brackets) and splits on commas:
            // "[55.75,37.61]" gives "55.75" and "37.61".
            String[] latLong = latLongPrev.substring(1, latLongPrev.length() - 1).split(",");
            // Any other number of parts leaves location null, so the caller falls back to the live
            // location.
            if (latLong.length == 2) {
                location = new Location("");
                location.setLatitude(Double.parseDouble(latLong[0]));
                location.setLongitude(Double.parseDouble(latLong[1]));
            }
        }
        return location;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        contentResolver = getContentResolver();
    }

    @Override
    protected void onHandleWork(@NonNull Intent workIntent) {

        if (workIntent.hasExtra(EXTRA_KEY_LOCATION)) {
            Bundle extras = workIntent.getExtras();
            Location location = (Location) extras.get(EXTRA_KEY_LOCATION);
            // Defaults to false when the extra is missing.
            boolean force = workIntent.getBooleanExtra(EXTRA_FORCE, false);
            updateGeoPoints(location, force);
        }
    }

    private void updateGeoPoints(Location location, boolean force) {
        if (location == null) return;
        SharedPreferences preferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        long currentTimeMillis = System.currentTimeMillis();
        // Forced runs skip the 5-second throttle entirely.
        if (!force) {
            long lastUpdate = preferences.getLong("last_reorder_geo_point_time", 0);
            if (currentTimeMillis - lastUpdate < 5000) {
                return;
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Written on forced runs too, so a forced run also starts the 5-second window for the
        // unforced runs after it.
        editor.putLong("last_reorder_geo_point_time", currentTimeMillis);
        PrefsExchanger.commit(editor);

        // Check first invokation
        Gson gson = ParserUtils.newGson();
        String latLongPrev = preferences.getString("last_location_geo_lat_long", "");
        String latLongNew = gson.toJson(new double[]{location.getLatitude(), location.getLongitude()});

        // The distance is checked only on unforced runs that have stored coordinates. Here a move
        // of exactly 50 m proceeds and anything under 50 m returns.
        if (!force && !TextUtils.isEmpty(latLongPrev)) {
            float[] result = new float[1];
            int distance = computeDistance(result, gson, latLongPrev, latLongNew);
            if (distance < 50) {
                return;
            }
        }
        //Memorize last successful coordinates for later comparison
        editor.putString("last_location_geo_lat_long", latLongNew);
        PrefsExchanger.commit(editor);

        // Reorder
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // A single update carrying the device coordinates, sent to the geo points provider's
        // distance URI.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(GeoPointsProvider.GeoPoint.URI_UPDATE_DISTANCE_FROM_ME);
        builder.withValue("latitude", location.getLatitude());
        builder.withValue("longitude", location.getLongitude());
        ops.add(builder.build());

        try {
            ContentProviderResult[] result = getContentResolver().applyBatch("ru.raltenor.geopoints", ops);
            // A missing or empty result, or zero rows counted, also counts as a failure.
            if ((result == null) || (result.length == 0) || (result[0].count == 0)) {
                // Update failed, revoke changes to prefs
                editor.remove("last_location_geo_lat_long");
                PrefsExchanger.commit(editor);
            }
            // Notify
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_UPDATE_LOCATION));

        } catch (Exception e) {
            Logger.e(TAG, Logger.getStackTraceString(e));

            editor.remove("last_location_geo_lat_long");
            PrefsExchanger.commit(editor);
            Logger.d(TAG, "updateLastLocation finished");
        }
    }

    /**
     * Parses both JSON arrays of [latitude, longitude] and returns the metres between them from
     * Location.distanceBetween, truncated to int. An empty string gives Integer.MAX_VALUE and
     * equal strings give 0. result is the one-element output buffer.
     */
    private int computeDistance(float[] result, Gson gson, String latLongPrev, String latLongNew) {
        if (TextUtils.isEmpty(latLongPrev) || TextUtils.isEmpty(latLongNew)) {
            return Integer.MAX_VALUE;
        }
        if (latLongPrev.equals(latLongNew)) return 0;
        double[] coords1, coords2;
        coords1 = gson.fromJson(latLongPrev, double[].class);
        coords2 = gson.fromJson(latLongNew, double[].class);

        Location.distanceBetween(coords1[0], coords1[1], coords2[0], coords2[1], result);

        return (int) result[0];
    }
}
