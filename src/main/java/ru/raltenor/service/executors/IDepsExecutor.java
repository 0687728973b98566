/*
 * Lists deposits. execute ignores the Intent and builds the request from the session id plus the
 * device UUID. It runs the request with a BaseBundleHandler for IdepResponse and merges the
 * returned Bundle into data, overwriting same-named keys.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.IdepResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class IDepsExecutor extends RequestExecutor{

	public IDepsExecutor(RemoteService service, String session_id) {
		super(service, session_id);
	
	}

	@Override
	public void execute(Bundle data, Executor executor, String session_id,
			Intent intent) throws HandlerException {

		RequestBuilder builder = RequestHelper.newGetIdeps(session_id);
		builder.addUuid(getDeviceUUID());
		
		
		BaseBundleHandler handler = new BaseBundleHandler(IdepResponse.class, "GET /me/idep");
		
		Bundle result = executor.execute(builder.build(), handler);
		data.putAll(result);
		
	}
	
}
