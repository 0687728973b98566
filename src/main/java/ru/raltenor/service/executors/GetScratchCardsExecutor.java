/*
 * Fetches scratch card info. execute ignores the Intent and builds the request from the session id
 * and device UUID. It runs the request through the Executor with a BaseBundleHandler for
 * ScratchCardsResponse labelled with TAG, and merges the returned Bundle into data.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.ScratchCardsResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class GetScratchCardsExecutor extends RequestExecutor {

	
	public GetScratchCardsExecutor(RemoteService service, String session_id) {
		super(service, session_id);
		
	}
	public static final String TAG = "GET /Settiings/scratch/info";

	/**
	 * Writes no extras, since execute reads none from the Intent.
	 */
	public static void bindExtra(Intent intent) {
		
	}
	
	
	@Override
	public void execute(Bundle data, Executor executor, String session_id,
			Intent intent) throws HandlerException {
	
	
		RequestBuilder builder = RequestHelper.newScratchInfo(session_id, getDeviceUUID());
		BaseBundleHandler handler = new BaseBundleHandler(ScratchCardsResponse.class, TAG);
		
		Bundle result = executor.execute(builder.build(), handler);

		data.putAll(result);
	}
}
