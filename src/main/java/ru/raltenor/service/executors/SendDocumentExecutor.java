package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.PostDocHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class SendDocumentExecutor extends RequestExecutor {
    public static final String EXTRA_SECURE_METHOD = "secure_method";
    public static final String EXTRA_SECURE_CODE = "secure_code";
    public static final String TAG = "SendDocumentExecutor";

    public static final String EXTRA_FAST_PAYMENT_FLOW = "extraFastPaymentFlow";
    public static final String EXTRA_FAST_PAYMENT_DOC_ID = "extraFastPaymentDocId";

    public SendDocumentExecutor(RemoteService service, String tag) {
        super(service, tag);
    }

    /**
     * This overload sets no document id. If the fast-payment flag is true, execute then sends -1
     * as the id.
     */
    public static void bindExtra(Intent intent, String secureMethods[], String secureCodes[], boolean fastPaymentFlow) {
        intent.putExtra(EXTRA_SECURE_METHOD, secureMethods);
        intent.putExtra(EXTRA_SECURE_CODE, secureCodes);
        intent.putExtra(EXTRA_FAST_PAYMENT_FLOW, fastPaymentFlow);
    }

    public static void bindExtra(Intent intent, String secureMethods[], String secureCodes[], boolean fastPaymentFlow, Long longExtra) {
        intent.putExtra(EXTRA_SECURE_METHOD, secureMethods);
        intent.putExtra(EXTRA_SECURE_CODE, secureCodes);
        intent.putExtra(EXTRA_FAST_PAYMENT_FLOW, fastPaymentFlow);
        intent.putExtra(EXTRA_FAST_PAYMENT_DOC_ID, longExtra);
    }

    @Override
    public void execute(Bundle bundle, Executor executor, String jwt, Intent intent) throws HandlerException {
        RequestBuilder builder;

        // The fast-payment flow uses a different request and adds the document id. A missing id
        // becomes the string "-1".
        if(intent.getBooleanExtra(EXTRA_FAST_PAYMENT_FLOW, false)) {
            builder = RequestHelper.newFpSendDocument(jwt);
            builder.addId(Long.valueOf(intent.getLongExtra(EXTRA_FAST_PAYMENT_DOC_ID, -1)).toString());
        }else{
            builder = RequestHelper.newSendDocument(jwt);
        }

        builder.addUuid(getDeviceUUID());
        // The two arrays are passed as read from the Intent. Either one is null when it was never
        // bound.
        builder.addSecure(intent.getStringArrayExtra(EXTRA_SECURE_METHOD), intent.getStringArrayExtra(EXTRA_SECURE_CODE));
        bundle.putAll(executor.execute(builder.build(), new PostDocHandler()));
    }
}
