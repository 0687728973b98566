/*
 * Fetches income codes. execute ignores the Intent and obtains a builder from
 * RequestHelper.getIncomeCodes with the session id and device UUID. It runs the request with a
 * BaseBundleHandler for IncomeCodesResponse labelled with TAG, and merges the returned Bundle into
 * data.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.IncomeCodesResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class IncomeCodesExecutor extends RequestExecutor {

	
	public IncomeCodesExecutor(RemoteService service, String session_id) {
		super(service, session_id);
		
	}
	public static final String TAG = "GET /income_codes";

	@Override
	public void execute(Bundle data, Executor executor, String session_id,
			Intent intent) throws HandlerException {
	
	
		RequestBuilder builder = RequestHelper.getIncomeCodes(session_id, getDeviceUUID());
		BaseBundleHandler handler = new BaseBundleHandler(IncomeCodesResponse.class, TAG);
		
		Bundle result = executor.execute(builder.build(), handler);

		data.putAll(result);
	}
}
