/*
 * Builds a GET request asking whether the discounts data has changed since an optional time and
 * tags it with the device UUID. It runs the request through the supplied Executor, whose
 * BaseBundleHandler parses the reply as CheckUpdateResponse, and merges the returned Bundle into
 * the caller's data. bindExtra is the caller-side step that puts the time on the Intent that
 * execute later reads.
 */
package ru.raltenor.discounts.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.raltenor.discounts.io.Executor;
import ru.raltenor.discounts.io.HandlerException;
import ru.raltenor.discounts.io.handlers.BaseBundleHandler;
import ru.raltenor.discounts.io.resp.CheckUpdateResponse;
import ru.raltenor.discounts.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class CheckDiscountsUpdateExecutor extends RequestExecutor {

    public static final String EXTRA_TIME = "time";

    public static final String TAG = "CheckDiscountsUpdateExecutor";

    public CheckDiscountsUpdateExecutor(RemoteService service, String logPrefix) {
        super(service, logPrefix);
    }

    public static void bindExtra(Intent intent, String time) {
        // A null or empty time is not stored, so execute then finds no extra and passes null to
        // the request builder.
        if (!TextUtils.isEmpty(time)) {
            intent.putExtra(EXTRA_TIME, time);
        }
    }

    @Override
    public void execute(Bundle data, Executor executor, String method, Intent intent) throws HandlerException {
        // Stays null when the caller never bound a time, and the request is then built without
        // one.
        String time = null;
        if (intent.hasExtra(EXTRA_TIME)) {
            time = intent.getStringExtra(EXTRA_TIME);
        }
        RequestBuilder req = RequestHelper.newGetCheckDiscountsUpdate(time);
        req.addUuid(getDeviceUUID());

        String logName = "GET /me/check_discounts_update";

        BaseBundleHandler handler = new BaseBundleHandler(CheckUpdateResponse.class, logName);
        // putAll adds to the Bundle created by the base execute, so the caller gets the parsed
        // response fields.
        data.putAll(executor.execute(req.build(), handler));
    }

}
