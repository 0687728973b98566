/*
 * Requests the fee for a document that the caller has already turned into a string. bindExtra puts
 * that string on an Intent, and execute builds the fee GET request, attaches the string as
 * document content, parses the reply as FeeResponse and merges the result.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.pay.westernunion.FeeResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class WesternUnionFeeExecutor extends RequestExecutor {

    /**
     * Unlike the other executors' keys, this one is the bare word document, so it must not clash
     * with other extras on the same Intent.
     */
    public static final String EXTRA_DOCUMENT = "document";
    public static final String TAG = "WesternUnionFeeExecutor";

    public static void bindExtra(Intent intent, String document) {
        intent.putExtra(EXTRA_DOCUMENT, document);
    }

    public WesternUnionFeeExecutor(RemoteService service, String sessionId) {
        super(service, sessionId);
    }

    @Override
    public void execute(Bundle result, Executor executor, String sessionId, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newGetWesternFee(sessionId, getDeviceUUID());
        String documentGsonString = intent.getStringExtra(EXTRA_DOCUMENT);
        // The content is added before build() below so that it is part of the built request.
        builder.addDocContent(documentGsonString);

        BaseBundleHandler handler = new BaseBundleHandler(FeeResponse.class, "GET /western/fee");
        Bundle executorBundle = executor.execute(builder.build(), handler);
        result.putAll(executorBundle);
    }
}
