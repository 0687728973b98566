/*
 * Registers a notification token and topic for push delivery, in a normal or a forced variant.
 * bindExtra stores the token, the topic and the force flag. execute picks the matching request,
 * adds the device UUID and phone name, parses a ResponseErrorCodeHolder and copies the result into
 * respData.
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
import ru.raltenor.utils.project.SystemUtils;

public class PushSubscribeExecutor extends RequestExecutor {

	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_TOPIC = "topic";
	public static final String EXTRA_FORCE = "force";
	
	public PushSubscribeExecutor(RemoteService service, String token) {
		super(service, token);
	}

	/**
	 * Shorthand for a non-forced subscription.
	 */
	public static void bindExtra(Intent intent, String token, String topic) {
		bindExtra(intent, token, topic, false);
	}
	
	public static void bindExtra(Intent intent, String token, String topic, boolean force) {
		intent.putExtra(EXTRA_TOKEN, token);
		intent.putExtra(EXTRA_TOPIC, topic);
		intent.putExtra(EXTRA_FORCE, force);
	}
	
	@Override
	public void execute(Bundle respData, Executor executor, String token, Intent intent) throws HandlerException {
		// This is the notification token from the intent; the session token parameter is a
		// different value and is passed last to the request builders.
		String notificationToken = intent.getStringExtra(EXTRA_TOKEN);
		String notificationTopic = intent.getStringExtra(EXTRA_TOPIC);
		boolean force = intent.getBooleanExtra(EXTRA_FORCE, false);
		RequestBuilder builder = null;
		if(force) {
			builder = RequestHelper.newPushSubscribeForce(notificationToken, notificationTopic, token);
		} else {
			builder = RequestHelper.newPushSubscribe(notificationToken, notificationTopic, token);
		}
		builder.addUuid(getDeviceUUID());
		builder.addPhoneName(SystemUtils.getPhoneName());
		// The handler label gains a _force suffix only in the forced variant, matching the builder
		// chosen above.
		BaseBundleHandler handler = new BaseBundleHandler(ResponseErrorCodeHolder.class, "POST /push/subscribe" + (force ? "_force" : ""));
		Bundle bundle = executor.execute(builder.build(), handler);
		respData.putAll(bundle);
	}

}
