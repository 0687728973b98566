/*
 * Removes the push subscription for the session token. The request carries only the token and the
 * device UUID, the reply is parsed as ErrorCodeHolder, and the result is copied into respData.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class PushUnsubscribeExecutor extends RequestExecutor {

	public PushUnsubscribeExecutor(RemoteService service, String token) {
		super(service, token);
	}

	/**
	 * Writes nothing, because execute takes no values from the intent.
	 */
	public static void bindExtra(Intent intent) {
		 //-- на данный момент ничего не передаем.
	}
	
	@Override
	public void execute(Bundle respData, Executor executor, String token, Intent intent) throws HandlerException {
		RequestBuilder builder = RequestHelper.newPushUnsubscribe(token);
		builder.addUuid(getDeviceUUID());
		BaseBundleHandler handler = new BaseBundleHandler(ErrorCodeHolder.class, "POST /push/unsubscribe");
		Bundle bundle = executor.execute(builder.build(), handler);
		respData.putAll(bundle);
	}

}
