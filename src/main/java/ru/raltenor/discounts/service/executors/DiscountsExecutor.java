/*
 * Downloads the discounts list, optionally only what changed since a given time, for the device
 * UUID. It needs a location: the current one if known, otherwise the main office location.
 * GetDiscountsHandler takes that location and writes into the DiscountsProvider authority, with
 * the raw stream cached under the app cache directory. After the request, the update time from the
 * result is saved under "discounts_update_time", which is the same key
 * LSDiscountsHelper.resetDiscountsDb removes, and the result is then merged into the caller's
 * data.
 */
package ru.raltenor.discounts.service.executors;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import ru.raltenor.discounts.io.CompositeJsonStreamHandler;
import ru.raltenor.discounts.io.Executor;
import ru.raltenor.discounts.io.HandlerException;
import ru.raltenor.discounts.io.handlers.GetDiscountsHandler;
import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.discounts.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.discounts.utils.PrefsExchanger;
import ru.raltenor.discounts.utils.location.LocationUtils;

public class DiscountsExecutor extends RequestExecutor {

    public static final String EXTRA_TIME = "time";

    public static final String TAG = "DiscountsExecutor";

    public DiscountsExecutor(RemoteService service, String logPrefix) {
        super(service, logPrefix);
    }

    public static void bindExtra(Intent intent, String time) {
        if (!TextUtils.isEmpty(time)) {
            intent.putExtra(EXTRA_TIME, time);
        }
    }

    @Override
    public void execute(Bundle data, Executor executor, String method, Intent intent) throws HandlerException {
        String time = null;
        if (intent.hasExtra(EXTRA_TIME)) {
            time = intent.getStringExtra(EXTRA_TIME);
        }

        RequestBuilder req = RequestHelper.newGetDiscounts(time);
        req.addUuid(getDeviceUUID());

        Location location = LocationUtils.getLocation(getContext());
        // The fallback means the handler always gets a non-null location.
        if (location == null) {
            location = LocationUtils.getMainOfficeLocation();
        }

        CompositeJsonStreamHandler handler = new GetDiscountsHandler(DiscountsProvider.CONTENT_AUTHORITY, location);
        // The handler may keep its stream under the app cache directory, which the system can
        // clear.
        handler.setCacheToFile(getContext().getCacheDir());

        Bundle b = executor.executeComposite(req.build(), handler);
        try {
            // The handler's result is expected to carry the new update time under EXTRA_RESULTS.
            // If that key is absent, null is written, and SharedPreferences treats a null string
            // as removing the key.
            String newTime = b.getString(EXTRA_RESULTS);
            SharedPreferences.Editor e = getPrefs().edit();
            e.putString("discounts_update_time", newTime);
            PrefsExchanger.commit(e);
        } catch (Exception e) {
            //ignore errors
        }

        // The merge comes after the prefs write, so a failed save still returns the fetched data.
        data.putAll(b);
    }

}
