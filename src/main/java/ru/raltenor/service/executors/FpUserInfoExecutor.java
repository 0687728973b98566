/*
 * Fetches fast-payment user info. execute takes no input from the Intent and builds the request
 * from the session id and the inherited device UUID. It runs the request with a BaseBundleHandler
 * for UserInfo and merges the resulting Bundle into data, where same-named keys are overwritten.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.pay.fastpayments.UserInfo;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class FpUserInfoExecutor extends RequestExecutor {

	public FpUserInfoExecutor(RemoteService service, String session_id) {
		super(service, session_id);
	}
	

	@Override
	public void execute(Bundle data, Executor executor, String session_id,
			Intent intent) throws HandlerException {
	
		RequestBuilder builder = RequestHelper.newFpUserInfo(session_id, getDeviceUUID());
		BaseBundleHandler handler = new BaseBundleHandler(UserInfo.class, "GET /fp/user_info");
		
		Bundle result = executor.execute(builder.build(), handler);

		data.putAll(result);

	}
	
}
