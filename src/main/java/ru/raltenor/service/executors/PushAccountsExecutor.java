/*
 * Fetches push accounts for the session token with the device UUID attached. BaseBundleHandler
 * parses the reply as PushAccountsResponse under the given label, and every entry of the resulting
 * Bundle is copied into respData for the caller. No intent extras are read.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.PushAccountsResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class PushAccountsExecutor extends RequestExecutor {

	public PushAccountsExecutor(RemoteService service, String token) {
		super(service, token);
	}

	@Override
	public void execute(Bundle respData, Executor executor, String token, Intent intent) throws HandlerException {
		RequestBuilder builder = RequestHelper.newGetPushAccounts(token);
		builder.addUuid(getDeviceUUID());
		BaseBundleHandler handler = new BaseBundleHandler(PushAccountsResponse.class, "GET /push/accounts");
		Bundle bundle = executor.execute(builder.build(), handler);
		respData.putAll(bundle);
	}

}
