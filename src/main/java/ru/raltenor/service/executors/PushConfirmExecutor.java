/*
 * Sends a push confirmation built from three strings carried in the intent, and the caller also
 * chooses the response type. bindExtra stores the push id, its paired id, the push token and a
 * response Class. execute reads them back, adds the device UUID, parses the reply as that Class
 * and copies the result into respData.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.service.CustomIntentService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class PushConfirmExecutor extends RequestExecutor {

	public static final String EXTRA_PUSH_ID = "EXTRA_PUSH_ID";
	public static final String EXTRA_IB_PUSH_ID = "EXTRA_IB_PUSH_ID";
	public static final String EXTRA_PUSH_TOKEN = "EXTRA_PUSH_TOKEN";
	public static final String EXTRA_RESPONSE_CLASS = "EXTRA_RESPONSE_CLASS";
	
	public PushConfirmExecutor(CustomIntentService service, String token) {
		super(service, token);
	}

	/**
	 * The Class goes in as a Serializable extra, which java.lang.Class implements; each value is
	 * put as given, null included.
	 */
	public static void bindExtra(Intent intent, String pushId, String ibPushId, String pushToken, Class response) {
		intent.putExtra(EXTRA_PUSH_ID, pushId);
		intent.putExtra(EXTRA_IB_PUSH_ID, ibPushId);
		intent.putExtra(EXTRA_PUSH_TOKEN, pushToken);
		intent.putExtra(EXTRA_RESPONSE_CLASS, response);
	}
	
	@Override
	public void execute(Bundle respData, Executor executor, String token, Intent intent) throws HandlerException {
		String pushId = intent.getStringExtra(EXTRA_PUSH_ID);
		String ibPushId = intent.getStringExtra(EXTRA_IB_PUSH_ID);
		String pushToken = intent.getStringExtra(EXTRA_PUSH_TOKEN);
		// The cast restores the Class written by bindExtra, and BaseBundleHandler uses it as the
		// response type, so bindExtra must have been called on this intent.
		Class resp = (Class) intent.getSerializableExtra(EXTRA_RESPONSE_CLASS);
		RequestBuilder builder = RequestHelper.newPushConfirm(pushId, ibPushId, pushToken);
		builder.addUuid(getDeviceUUID());
		BaseBundleHandler handler = new BaseBundleHandler(resp, "GET /push/confirm");
		Bundle bundle = executor.execute(builder.build(), handler);
		respData.putAll(bundle);
	}

}
