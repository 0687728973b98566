/*
 * Asks the server whether discounts have changed since an optional last-update time and copies the
 * parsed reply into the caller's result bundle. A caller first stores the time on the intent
 * through bindExtra. execute reads it back, builds the request with the device UUID, and runs it
 * through the given Executor with a handler that parses into CheckUpdateResponse. It then merges
 * the returned bundle into result.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.CheckUpdateResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class CheckDiscountsUpdateExecutor extends RequestExecutor {

	private static final String TAG = CheckDiscountsUpdateExecutor.class.getSimpleName();

	protected static final String EXTRA_TIME = "time";

	/**
	 * A null or empty time is not stored, so execute later passes null to the request builder.
	 */
	public static void bindExtra(Intent extra, String lastUpdateTime){
		if (!TextUtils.isEmpty(lastUpdateTime)){
			extra.putExtra(EXTRA_TIME, lastUpdateTime);
		}
	}

	public CheckDiscountsUpdateExecutor(RemoteService context, String method) {
		super(context, method);
	}

	@Override
	public void execute(Bundle result, Executor executor, String ticket,
                           Intent extra) throws HandlerException {

		String time = null;
		if (extra.hasExtra(EXTRA_TIME)){
			time = extra.getStringExtra(EXTRA_TIME);
		}

		RequestBuilder b = RequestHelper.newGetCheckDiscountsUpdate(time);
		b.addUuid(getDeviceUUID());
		BaseBundleHandler parser = new BaseBundleHandler(CheckUpdateResponse.class, "GET /me/check_discounts_update");
		Bundle b2 = executor.execute(b.build(), parser);
		result.putAll(b2);

	}
}
