/*
 * Fetches recommendations, optionally limited by a time string, and records when the server last
 * updated them. Unlike the other executors it runs the request with executeComposite and leaves
 * respData unfilled. Instead it reads the RecResponse from the returned Bundle and stores or
 * clears a preference key asynchronously.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetRecHandler;
import ru.raltenor.io.resp.rec.RecResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.PrefsSync;

public class RecsExecutor extends RequestExecutor {

	public static final String TAG = "RecsExecutor";

	public static final String EXTRA_TIME = "time";
	
	public RecsExecutor(RemoteService service, String token) {
		super(service, token);
	}

	/**
	 * A null or empty time is not stored, so execute then sends no time parameter.
	 */
	public static void bindExtra(Intent intent, String time) {
		if(!TextUtils.isEmpty(time))
			intent.putExtra(EXTRA_TIME, time);
	}
	
	@Override
	public void execute(Bundle respData, Executor executor, String token, Intent intent) throws HandlerException {
		String time = null;
		if(intent.hasExtra(EXTRA_TIME)) {
			time = intent.getStringExtra(EXTRA_TIME);
		}
		RequestBuilder builder = RequestHelper.newGetRec();
		builder.addUuid(getDeviceUUID());
		if(!TextUtils.isEmpty(time)) {
			builder.addTime(time);
		}
		GetRecHandler handler = new GetRecHandler("ru.raltenor.rec");
		Bundle bundle = executor.executeComposite(builder.build(), handler);
		
		// The Bundle must hold a RecResponse under extra_results; without one, the field access
		// below throws NullPointerException.
		RecResponse recResponse = (RecResponse) bundle.getSerializable("extra_results");
		// A null updateTime removes the stored value, so no server time from an earlier response
		// is kept.
		if(recResponse.updateTime != null) {
			String data = DateUtils.convert(recResponse.updateTime, DateUtils.FORMAT);
			// The time is formatted with DateUtils.FORMAT and then passed through
			// DateUtils.urlDateDecode before it is written.
			PrefsSync.getExchanger().writeStringAsync(getContext(), "recs_server_update_time", DateUtils.urlDateDecode(data));
		} else {
			PrefsSync.getExchanger().removeAsync(getContext(), "recs_server_update_time");
		}
	}
}
