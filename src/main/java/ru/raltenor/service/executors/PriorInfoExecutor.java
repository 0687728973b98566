/*
 * Requests prior information for a document type, optionally for one card, and merges the
 * PriorInfoResponse bundle built by a BaseBundleHandler into results. The two bindExtra overloads
 * write the extras that execute reads; the longer one delegates to the shorter and then adds the
 * card id.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.PriorInfoResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class PriorInfoExecutor extends RequestExecutor {

    public static final String TAG = PriorInfoExecutor.class.getSimpleName();

    public static final String EXTRA_DOCUMENT_TYPE = "document_type";
    public static final String EXTRA_CARD_ID = "card_id";

    public PriorInfoExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(final Intent intent, final String documentType) {
        intent.putExtra(EXTRA_DOCUMENT_TYPE, documentType);
    }

    public static void bindExtra(final Intent intent, final String documentType, final Long cardId) {
        bindExtra(intent, documentType);
        if (cardId != null) {
            // The Long is stored as text, for example 1234 as "1234", because execute reads it
            // with getStringExtra and passes it to addCardId as a string. A null cardId adds no
            // extra, so no card id goes into the request.
            intent.putExtra(EXTRA_CARD_ID, String.valueOf(cardId));
        }
    }

    @Override
    public void execute(
        final Bundle results,
        final Executor executor,
        final String token,
        final Intent intent
    ) throws HandlerException {

        RequestBuilder builder = RequestHelper.newGetPriorInfo(token, intent.getStringExtra(EXTRA_DOCUMENT_TYPE));

        builder.addUuid(getDeviceUUID());

        if (intent.hasExtra(EXTRA_CARD_ID)) {
            final String cardId = intent.getStringExtra(EXTRA_CARD_ID);
            builder.addCardId(cardId);
        }

        final BaseBundleHandler handler = new BaseBundleHandler(PriorInfoResponse.class, "GET /me/prior_info");
        results.putAll(executor.execute(builder.build(), handler));
    }
}
