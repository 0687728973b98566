/*
 * Requests push events for one packet id passed in the intent, with the session token and device
 * UUID attached, and copies the Bundle parsed as PushEventsResponse into respData.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.PushEventsResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class PushEventsExecutor extends RequestExecutor {

	public static final String EXTRA_PACK_ID = "EXTRA_PACK_ID";
	
	public PushEventsExecutor(RemoteService service, String token) {
		super(service, token);
	}

	public static void bindExtra(Intent intent, int ibPakcId) {
		intent.putExtra(EXTRA_PACK_ID, ibPakcId);
	}
	
	@Override
	public void execute(Bundle respData, Executor executor, String token, Intent intent) throws HandlerException {
		// An intent without this extra yields 0, which is still sent as the packet id.
		int ibPakcId = intent.getIntExtra(EXTRA_PACK_ID, 0);
		RequestBuilder builder = RequestHelper.newPushEvents(token, ibPakcId);
		builder.addUuid(getDeviceUUID());
		BaseBundleHandler handler = new BaseBundleHandler(PushEventsResponse.class, "GET /Notification/events");
		Bundle bundle = executor.execute(builder.build(), handler);
		respData.putAll(bundle);
	}

}
