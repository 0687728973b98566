/*
 * Requests office status. bindExtra writes only the options it is given. execute builds a request
 * with the device UUID and adds the ids, the show-images flag and the show-rates flag through the
 * three apply methods, each of which does nothing when its extra is absent. It stores the
 * handler's Parcelable array in data under "extra_results". Unlike the other requests here, the
 * builder is created without the session id.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetOfficeStatusHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class OfficeStatusExecutor extends RequestExecutor {

	public OfficeStatusExecutor(RemoteService service, String session_id) {
		super(service, session_id);
	}

	public static final String TAG = "OfficeStatusExecutor";
	/**
	 * The key strings are "document", "document_type" and "label", not names matching the options,
	 * so bindExtra and the apply methods must keep using these constants.
	 */
	public static final String EXTRA_IDS = "document";
	public static final String EXTRA_SHOW_IMAGES = "document_type";
	public static final String EXTRA_SHOW_RATES = "label";

	public static void bindExtra(Intent intent, ArrayList<String> ids, Boolean show_images, Boolean show_rates) {
		if (ids != null) {
			intent.putExtra(EXTRA_IDS, ids);
		}
		if (show_images != null) {
			intent.putExtra(EXTRA_SHOW_IMAGES, show_images);
		}

		if (show_rates != null) {
			intent.putExtra(EXTRA_SHOW_RATES, show_rates);
		}

	}

	/**
	 * Each id becomes one addId call, in list order; an empty list adds none.
	 */
	public final void applyIds(Intent intent, RequestBuilder builder) {
		if (!intent.hasExtra(EXTRA_IDS)) {
			return;
		}
		ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_IDS);
		for (String id : ids) {
			builder.addId(id);
		}

	}

	/**
	 * When the caller passed null to bindExtra, the hasExtra check leaves the flag out of the
	 * request rather than sending false.
	 */
	public final void applyShowImages(Intent intent, RequestBuilder builder) {
		if (!intent.hasExtra(EXTRA_SHOW_IMAGES)) {
			return;
		}

		builder.addShowImages(intent.getBooleanExtra(EXTRA_SHOW_IMAGES, false));

	}

	public final void applyShowRates(Intent intent, RequestBuilder builder) {
		if (!intent.hasExtra(EXTRA_SHOW_RATES)) {
			return;
		}

		builder.addShowRates(intent.getBooleanExtra(EXTRA_SHOW_RATES, false));

	}

	@Override
	public void execute(Bundle data, Executor executor, String session_id,
			Intent intent) throws HandlerException {

		RequestBuilder builder = RequestHelper.newGetOfficeStatus();
		builder.addUuid(getDeviceUUID());
		applyIds(intent, builder);
		applyShowImages(intent, builder);
		applyShowRates(intent, builder);

		GetOfficeStatusHandler handler = new GetOfficeStatusHandler("ru.raltenor.dbgeopoints");

		Parcelable[] result = executor.execute(builder.build(), handler);
		// putParcelableArray replaces any value already under this key. Unlike the
		// Bundle-returning executors, nothing is merged into data.
		data.putParcelableArray("extra_results", result);


	}

}
