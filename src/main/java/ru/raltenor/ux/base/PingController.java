/*
 * Sends server pings in response to user touches. dispatchTouchEvent compares each event's gesture
 * down time with the last recorded one; when more than PING_TIMEOUT has passed, it records the
 * time and posts a DelayedPing that pings after PING_DELAY_MILLIS unless the activity is
 * finishing. The PingService created in the constructor also takes update-ping-time requests, and
 * onStart and onStop forward to its static lifecycle hooks.
 */
package ru.raltenor.ux.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

import ru.raltenor.service.PingService;

public class PingController {

	public static final String TAG = "PingController";

	public static final int PING_DELAY_MILLIS = 500;

	public static final long PING_TIMEOUT = 1000L;

	public Handler handler;

	public long lastTouchTime;

	public PingService pingService = null;

	public PingController(final Context context) {
		pingService = new PingService(context);
	}

	public final void schedulePing(final Activity activity) {
		getHandler().postDelayed(new DelayedPing(activity), PING_DELAY_MILLIS);
	}

	/**
	 * The handler is created lazily, so it binds to the looper of the thread that first calls this
	 * method.
	 */
	public final Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	public final boolean hasPingService() {
		return pingService != null;
	}

	public final boolean isTouchAfterTimeout(final MotionEvent event) {
		if (event == null) {
			return false;
		}
		// Every event of one gesture shares the same down time, so only a new gesture can pass.
		// Example: with a last time of 5000, a down time of 6001 passes because 6000 < 6001, but
		// 6000 does not.
		return lastTouchTime + PING_TIMEOUT < event.getDownTime();
	}

	public void dispatchTouchEvent(final Activity activity, final MotionEvent event) {
		if (!isTouchAfterTimeout(event)) {
			return;
		}
		recordTouchTime(event);
		schedulePing(activity);
	}

    public final void sendPingRequest(int requestType) {
        pingService.work(requestType);
    }

	public final void recordTouchTime(final MotionEvent event) {
		lastTouchTime = event.getDownTime();
	}

	public void onStart() {
		PingService.onStart();
	}

	public void onStop() {
		PingService.onStop();
	}

	public void ping() {
		sendPingRequest(PingService.PING_SERVER);
	}

	public void updatePingTime() {
		if (!hasPingService()) {
			return;
		}
		sendPingRequest(PingService.UPDATE_PING_TIME);
	}

	public class DelayedPing implements Runnable {

		public final Activity activity;

		public DelayedPing(final Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (activity.isFinishing()) {
				return;
			}
			ping();
		}
	}

	public interface PingTimeUpdater {

		public void updatePingTime();

	}

}
