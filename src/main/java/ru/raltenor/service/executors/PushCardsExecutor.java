/*
 * Fetches push cards for the session token with the device UUID attached. The reply is parsed as
 * PushCardsResponse through BaseBundleHandler, and the resulting Bundle is copied into respData.
 * The intent carries nothing it reads.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.PushCardsResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class PushCardsExecutor extends RequestExecutor {

	public PushCardsExecutor(RemoteService service, String token) {
		super(service, token);
	}

	@Override
	public void execute(Bundle respData, Executor executor, String token, Intent intent) throws HandlerException {
		RequestBuilder builder = RequestHelper.newGetPushCards(token);
		builder.addUuid(getDeviceUUID());
		BaseBundleHandler handler = new BaseBundleHandler(PushCardsResponse.class, "GET /push/cards");
		Bundle bundle = executor.execute(builder.build(), handler);
		respData.putAll(bundle);
	}

}
