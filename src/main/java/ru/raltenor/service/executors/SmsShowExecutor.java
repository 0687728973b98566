package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetSmsShowHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class SmsShowExecutor extends RequestExecutor {


    public static final String EXTRA_FAST_PAYMENT_FLOW = "extraFastPaymentFlow";
    public static final String EXTRA_FAST_PAYMENT_DOC_ID = "extraFastPaymentDocId";

    public SmsShowExecutor(RemoteService service, String tag) {
        super(service, tag);
    }

    /**
     * A null Boolean makes getBooleanExtra fall back to false. A null id becomes "-1" in execute.
     */
    public static void bindExtra(Intent intent, Boolean fastPaymentFlow, Long fastPaymentDocId) {
        intent.putExtra(EXTRA_FAST_PAYMENT_FLOW, fastPaymentFlow);
        intent.putExtra(EXTRA_FAST_PAYMENT_DOC_ID, fastPaymentDocId);
    }

    @Override
    public void execute(Bundle bundle, Executor executor, String jwt, Intent intent) throws HandlerException {
        RequestBuilder builder;

        // With the fast-payment flag set, the request carries a document id. A missing id becomes
        // "-1".
        if(intent.getBooleanExtra(EXTRA_FAST_PAYMENT_FLOW, false)) {
            builder = RequestHelper.newSmsFpShow(jwt);
            builder.addDocId(Long.valueOf(intent.getLongExtra(EXTRA_FAST_PAYMENT_DOC_ID, -1)).toString());
        }else{
            builder = RequestHelper.newSmsShow(jwt);
        }

        builder.addUuid(getDeviceUUID());

        Bundle result = executor.execute(builder.build(), new GetSmsShowHandler());
        bundle.putAll(result);
    }
}
