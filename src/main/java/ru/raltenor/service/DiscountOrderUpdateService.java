/*
 * Recomputes company points' distances in the discounts content provider when the device has moved
 * far enough, then broadcasts that the order changed. A caller enqueues a location through
 * startUpdateLocation, and onHandleWork passes it to updateDiscountsDistance. That method
 * throttles runs to one per 5 seconds and compares the new location with the last one it stored.
 * It sends a single update operation only for a move of more than 50 m. The timestamp and the last
 * coordinates live in the "PREFS" shared preferences, and the stored coordinates are removed
 * whenever the update changes no rows or throws.
 */
package ru.raltenor.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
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

import ru.raltenor.provider.DiscountsProvider;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.PrefsExchanger;

public class DiscountOrderUpdateService extends JobIntentService {
    private static final String TAG = DiscountOrderUpdateService.class.getSimpleName();
    /**
     * Broadcast locally after the batch is applied, even when it updated no rows, but not when
     * applyBatch throws.
     */
    public static final String ACTION_UPDATE_DISCOUNTS_DISTANCE = "action_update_discounts_distance";

    private static final String EXTRA_KEY_LOCATION = "location";

    private static final String EXTRA_STATUS_RECEIVER = "STATUS_RECEIVER";

    public static void startUpdateLocation(Context context, Location location) {
        Intent intent = new Intent(context, DiscountOrderUpdateService.class);

        intent.putExtra(EXTRA_KEY_LOCATION, location);

        // The job id is the class's hash code, so every enqueue from this class uses the same id.
        enqueueWork(context, DiscountOrderUpdateService.class,
                DiscountOrderUpdateService.class.hashCode(), intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent workIntent) {
        Bundle extras = workIntent.getExtras();

        // Intents without a location extra are ignored.
        if (workIntent.hasExtra(EXTRA_KEY_LOCATION)) {
            Location location = (Location) extras.get(EXTRA_KEY_LOCATION);
            updateDiscountsDistance(location);
        }
    }

    private void updateDiscountsDistance(Location location) {
        if (location == null) return;
        SharedPreferences preferences = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // Defaults to 0 when never written, so the first run always passes the 5-second check.
        long lastUpdate = preferences.getLong("last_reorder_company_point_time", 0);

        long currentTimeMillis = System.currentTimeMillis();
        // The time is saved before the distance check, so a run that finds too short a move still
        // restarts the window: a call 3000 ms after the last saved time returns, one at 5000 ms
        // proceeds.
        if (currentTimeMillis - lastUpdate >= 5000) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("last_reorder_company_point_time", currentTimeMillis);
            PrefsExchanger.commit(editor);

            // Check first invokation
            Gson gson = ParserUtils.newGson();
            // Empty on the first run or after a failed update was revoked; computeDistance then
            // returns Integer.MAX_VALUE, which forces the update.
            String latLongPrev = preferences.getString("last_location_discount_lat_long", "");
            double[] latLongNewDoubles = new double[] {location.getLatitude(), location.getLongitude()};
            String latLongNew = gson.toJson(latLongNewDoubles);
            float[] result = new float[1];
            int distance = computeDistance(result, gson, latLongPrev, latLongNew);

            // Strictly more than 50 m: a move of exactly 50 m, or identical coordinates (distance
            // 0), leaves the order unchanged.
            if (distance > 50) {

                //Memorize last successful coordinates for later comparison
                editor.putString("last_location_discount_lat_long", latLongNew);
                PrefsExchanger.commit(editor);

                // Reorder
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(DiscountsProvider.CompanyPoint.URI_CONTENT_UPDATE_WITH_LAN_LON);
                builder.withValue("cp_latitude", location.getLatitude());
                builder.withValue("cp_longitude", location.getLongitude());
                ops.add(builder.build());

                try {
                    ContentProviderResult[] result1 = getContentResolver().applyBatch("ru.raltenor.discounts", ops);
                    // A missing or empty result, or zero rows counted, is handled like a failure.
                    if ((result1 == null) || (result1.length == 0) || (result1[0].count == 0)) {
                        editor.remove("last_location_discount_lat_long");
                        PrefsExchanger.commit(editor);
                    }
                    // Notify
                    Intent intent = new Intent(ACTION_UPDATE_DISCOUNTS_DISTANCE);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                } catch (Exception e) {
                    Logger.e(TAG, Logger.getStackTraceString(e));

                    editor.remove("last_location_discount_lat_long");
                    PrefsExchanger.commit(editor);

                }
            }
        }
    }

    /**
     * Turns the two JSON arrays of [latitude, longitude] into metres with
     * Location.distanceBetween, truncated to int. An empty string returns Integer.MAX_VALUE, and
     * equal strings return 0 without parsing. result is a one-element buffer that distanceBetween
     * fills.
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
