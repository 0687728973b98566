/*
 * Requests multi-currency deposits for one account. bindExtra stores the account string. execute
 * adds it, with the device UUID, to a builder created from the session id, then runs the request
 * and merges the result Bundle into data.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.IdepMultiCurrencyDeposit;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class MultiCurrIDepsExecutor extends RequestExecutor {

	public MultiCurrIDepsExecutor(RemoteService service, String session_id) {
		super(service, session_id);
	}

	public static final String EXTRA_ACCOUNT = "account";

	public static final String TAG = AccountDetailExecutor.class.getSimpleName();

	public static void bindExtra(Intent intent, String account) {
		intent.putExtra(EXTRA_ACCOUNT, account);
	}

	@Override
	public void execute(Bundle data, Executor executor, String session_id, Intent intent) throws HandlerException {

		RequestBuilder builder = RequestHelper.newGetMultyCurrIdeps(session_id);

		builder.addUuid(getDeviceUUID());
		// An account missing from the Intent reaches addAccount as null.
		builder.addAccount(intent.getStringExtra(EXTRA_ACCOUNT));

		// The handler is given the array type IdepMultiCurrencyDeposit[].class rather than a
		// single response class.
		BaseBundleHandler handler = new BaseBundleHandler(IdepMultiCurrencyDeposit[].class, "GET /me/idep.multy");

		Bundle result = executor.execute(builder.build(), handler);
		data.putAll(result);

	}
}
