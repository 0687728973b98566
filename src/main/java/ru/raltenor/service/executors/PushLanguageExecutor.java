/*
 * Sends the push notification language choice to the server. bindExtra stores a Russian-language
 * flag, and execute sends it with the session token and device UUID. The Bundle parsed as
 * ResponseErrorCodeHolder is copied into respData.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.ResponseErrorCodeHolder;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class PushLanguageExecutor extends RequestExecutor {

	public static final String EXTRA_LANG_RU = "EXTRA_LANG_RU";
	
	public PushLanguageExecutor(RemoteService service, String token) {
		super(service, token);
	}

	public static void bindExtra(Intent intent, boolean langRU) {
		intent.putExtra(EXTRA_LANG_RU, langRU);
	}
	
	@Override
	public void execute(Bundle respData, Executor executor, String token, Intent intent) throws HandlerException {
		// A missing extra defaults to false, so the request then carries langRU as false.
		boolean langRU = intent.getBooleanExtra(EXTRA_LANG_RU, false);
		RequestBuilder builder = RequestHelper.newPushSwitchLang(token, langRU);
		builder.addUuid(getDeviceUUID());
		BaseBundleHandler handler = new BaseBundleHandler(ResponseErrorCodeHolder.class, "GET /Notification/language");
		Bundle bundle = executor.execute(builder.build(), handler);
		respData.putAll(bundle);
	}

}
