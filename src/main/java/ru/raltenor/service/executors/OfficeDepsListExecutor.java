/*
 * Requests the deposit list for one account. bindExtra stores the account under "account". execute
 * passes it, with the device UUID, into a builder made from the session id. It runs the request
 * with a BaseBundleHandler for OfficeDepListResponse and merges the result into data.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.OfficeDepListResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class OfficeDepsListExecutor extends RequestExecutor {

	public OfficeDepsListExecutor(RemoteService service, String session_id) {
		super(service, session_id);
	}

	public static final String EXTRA_ACCOUNT = "account";

	public static void bindExtra(Intent intent, String account) {
		intent.putExtra(EXTRA_ACCOUNT, account);
	}

	@Override
	public void execute(Bundle data, Executor executor, String session_id, Intent intent) throws HandlerException {

		RequestBuilder builder = RequestHelper.newGetOfficeDepsList(session_id);

		builder.addUuid(getDeviceUUID());
		// If bindExtra was not called, getStringExtra returns null and that null goes to
		// addAccount.
		builder.addAccount(intent.getStringExtra(EXTRA_ACCOUNT));

		BaseBundleHandler handler = new BaseBundleHandler(OfficeDepListResponse.class, "GET /me/dep");

		Bundle result = executor.execute(builder.build(), handler);
		data.putAll(result);

	}
}
