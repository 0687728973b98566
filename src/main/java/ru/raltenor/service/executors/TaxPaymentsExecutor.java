package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetTaxPaymentsHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class TaxPaymentsExecutor extends RequestExecutor {
    public static final String EXTRA_TIME = "time";

    public static final String TAG = "TaxPaymentsExecutor";

    public TaxPaymentsExecutor(RemoteService service, String tag) {
        super(service, tag);
    }

    /**
     * An empty time is dropped, so the request is sent without a time parameter.
     */
    public static void bindExtra(Intent intent, String time) {
        if (!TextUtils.isEmpty(time))
            intent.putExtra(EXTRA_TIME, time);
    }

    @Override
    public void execute(Bundle bundle, Executor executor, String jwt, Intent intent) throws HandlerException {
        String time = null;
        if (intent.hasExtra(EXTRA_TIME))
            time = intent.getStringExtra(EXTRA_TIME);

        // Unlike most executors, this one sends no jwt to the request helper.
        RequestBuilder builder = RequestHelper.newGetTaxPayments();
        builder.addUuid(getDeviceUUID());
        if(!TextUtils.isEmpty(time))
            builder.addTime(time);
        GetTaxPaymentsHandler taxPaymentsHandler = new GetTaxPaymentsHandler("ru.raltenor.dictionary");
        // This uses executeComposite, and the caller's bundle receives nothing. The handler is
        // given its own target name.
        executor.executeComposite(builder.build(), taxPaymentsHandler);
    }
}
