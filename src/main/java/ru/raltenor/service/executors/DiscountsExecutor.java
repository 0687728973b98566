/*
 * Downloads the discounts list, optionally limited by a last-update time that reaches execute only
 * through bindExtra on the request intent. A composite stream handler parses the list; it is given
 * a user location and caches to the app cache directory. The returned update time is then recorded
 * in preferences, and the results are merged into the caller's bundle.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import ru.raltenor.io.CompositeJsonStreamHandler;
import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetDiscountsHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.utils.PrefsExchanger;
import ru.raltenor.utils.location.LocationUtils;

public class DiscountsExecutor extends RequestExecutor {

	private static final String TAG = DiscountsExecutor.class.getSimpleName();

	protected static final String EXTRA_TIME = "time";

	public static void bindExtra(Intent extra, String lastUpdateTime){
		if (!TextUtils.isEmpty(lastUpdateTime)){
			extra.putExtra(EXTRA_TIME, lastUpdateTime);
		}
	}

	public DiscountsExecutor(RemoteService context, String method) {
		super(context, method);
	}

	@Override
	public void execute(Bundle result, Executor executor, String ticket,
                           Intent extra) throws HandlerException {

		String time = null;
		if (extra.hasExtra(EXTRA_TIME)){
			time = extra.getStringExtra(EXTRA_TIME);
		}

		RequestBuilder b = RequestHelper.newGetDiscounts(time);
		b.addUuid(getDeviceUUID());

        // Because of the fallback below, the handler is always given a non-null location.
        Location location = LocationUtils.getLocation(getContext());
        if (location == null){
            // Местоположение пользователя не определено.
            // Используем местоположение главного офиса.
            location = LocationUtils.getMainOfficeLocation();
        }

		CompositeJsonStreamHandler parser = new GetDiscountsHandler("ru.raltenor.discounts", location);
		parser.setCacheToFile(getContext().getCacheDir());
		Bundle b2 = executor.executeComposite(b.build(), parser);

		// A failure while reading or saving the update time is caught and ignored, so the results
		// are still delivered; Bundle.getString gives null when the value is missing or is not a
		// String.
		try {
			String updateTime = b2.getString("extra_results");
			SharedPreferences.Editor prefsEditor = getPrefs().edit();
			prefsEditor.putString("discounts_update_time", updateTime);
			PrefsExchanger.commit(prefsEditor);
		} catch (Exception e) {
		}

		result.putAll(b2);
	}
}
