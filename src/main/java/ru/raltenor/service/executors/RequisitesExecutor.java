package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.PayRequisitesResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class RequisitesExecutor extends RequestExecutor {
    public static final String EXTRA_ACCOUNT = "account";

    public static final String TAG = "RequisitesExecutor";

    public RequisitesExecutor(RemoteService service, String tag) {
        super(service, tag);
    }

    /**
     * An empty or null account leaves the extra unset, so execute passes a null account to the
     * request.
     */
    public static void bindExtra(Intent intent, String acc_number) {
        if (!TextUtils.isEmpty(acc_number))
            intent.putExtra(EXTRA_ACCOUNT, acc_number);
    }

    @Override
    public void execute(Bundle bundle, Executor executor, String jwt, Intent intent) throws HandlerException {
        // The account stays null when the extra is absent, and the builder receives it as is.
        String acc_number = null;
        if (intent.hasExtra(EXTRA_ACCOUNT))
            acc_number = intent.getStringExtra(EXTRA_ACCOUNT);

        RequestBuilder builder = RequestHelper.newGetRequisites(jwt, acc_number);
        builder.addUuid(getDeviceUUID());
        BaseBundleHandler handler = new BaseBundleHandler(PayRequisitesResponse.class, "GET /me/pay_requisites");
        Bundle get_requisites = executor.execute(builder.build(), handler);

        // The handler's result keys are merged into the caller's bundle. Any existing key with the
        // same name is overwritten.
        bundle.putAll(get_requisites);
    }
}
