/*
 * Fetches the geo-point objects list, sending the last update time only when one was bound, and
 * parses it with a composite handler. The server's update time from the parsed ObjectsResponse is
 * written to shared preferences, or removed when absent. The stored office and ATM status times
 * are then cleared before the status and nearest-point refreshes are started.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetObjectsHandler;
import ru.raltenor.io.resp.ObjectsResponse;
import ru.raltenor.service.GeoPointOrderUpdateService;
import ru.raltenor.service.GeoPointStatusUpdateService;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.utils.PrefsExchanger;
import ru.raltenor.utils.PrefsSync;

public class GeoPointsExecutor extends RequestExecutor {

	private static final String TAG = ChangeDurationOfSessionExecutor.class.getSimpleName();

	private static final String EXTRA_TIME = "time";

	/**
	 * An empty or null time is skipped, so execute finds no extra and builds the request without a
	 * time.
	 */
	public static void bindExtra(Intent extra, String lastUpdateTime){
		if (!TextUtils.isEmpty(lastUpdateTime)){
			extra.putExtra(EXTRA_TIME, lastUpdateTime);
		}
	}

	public GeoPointsExecutor(RemoteService context, String method) {
		super(context, method);
	}

	@Override
	public void execute(Bundle result, Executor executor, String ticket,
			Intent extra) throws HandlerException {

		String time = null;
		if (extra.hasExtra(EXTRA_TIME)){
			time = extra.getStringExtra(EXTRA_TIME);
		}

		RequestBuilder b = RequestHelper.newGetObjects();
		b.addUuid(getDeviceUUID());

		// newGetObjects takes no time argument, so the time is added separately and only when it
		// is non-empty.
		if (!TextUtils.isEmpty(time)){
			b.addTime(time);
		}

		GetObjectsHandler handler = new GetObjectsHandler("ru.raltenor.geopoints", true);
		Bundle b2 = executor.executeComposite(b.build(), handler);

		ObjectsResponse res = (ObjectsResponse) b2.getSerializable("extra_results");
		PrefsExchanger exchanger = PrefsSync.getExchanger();

		String PrefsGeoPointsUpdateTime = "geo_points_server_update_time";
		// A null server time removes the key, so no value from an earlier sync is left behind.
		if (res.updateTime != null) {
			exchanger.writeString(getContext(), PrefsGeoPointsUpdateTime, res.updateTime);
		} else {
			exchanger.remove(getContext(), PrefsGeoPointsUpdateTime);
		}

		// Сброс сохраненных времен обновления статусов офисов и банкоматов.
		exchanger.remove(getContext(), "time_office_status_update");
		exchanger.remove(getContext(), "time_atm_status_update");

		// Принудительное обновление статусов.
		GeoPointStatusUpdateService.forceUpdateStatus(getContext());

		// Обновление ближайших геоточек.
		GeoPointOrderUpdateService.updateLastLocation(getContext());


	}

}
