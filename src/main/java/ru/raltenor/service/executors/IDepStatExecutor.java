/*
 * Requests statistics for one deposit over a date range. bindExtra stores the id as an int and
 * both dates as strings. execute reads them back into a request built with the session id and
 * device UUID. It runs the request with a BaseBundleHandler for IdepStatsResponse and merges the
 * result into data.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.IdepStatsResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class IDepStatExecutor extends RequestExecutor {

	public IDepStatExecutor(RemoteService service, String session_id) {
		super(service, session_id);
	}

	public static final String TAG = "IDepStatExecutor";

	public static final String EXTRA_IDEP_ID = "idep_id";
	public static final String EXTRA_DATE_FROM = "date_from";
	public static final String EXTRA_DATE_TO = "date_to";

	public static void bindExtra(Intent intent, int idepId, String date_from, String date_to) {
		intent.putExtra(EXTRA_IDEP_ID, idepId);
		intent.putExtra(EXTRA_DATE_FROM, date_from);
		intent.putExtra(EXTRA_DATE_TO, date_to);
	}

	@Override
	public void execute(Bundle data, Executor executor, String session_id,
			Intent intent) throws HandlerException {
		RequestBuilder builder = RequestHelper.newGetIdepStats(session_id);
		
		builder.addUuid(getDeviceUUID());
		// The int is concatenated into text, e.g. 42 becomes "42". If the extra is absent, the
		// default gives "-1". Dates missing from the Intent are passed on as null.
		builder.addIdepId(""+intent.getIntExtra(EXTRA_IDEP_ID, -1));
		builder.addDate_from(intent.getStringExtra(EXTRA_DATE_FROM));
		builder.addDate_to(intent.getStringExtra(EXTRA_DATE_TO));
		
		
		BaseBundleHandler handler = new BaseBundleHandler(IdepStatsResponse.class, "GET /me/idep.stats");
		
		Bundle result = executor.execute(builder.build(), handler);
		data.putAll(result);
	}

}
