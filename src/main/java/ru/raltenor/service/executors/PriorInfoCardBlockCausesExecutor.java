/*
 * Sends a prior-info request for a given document type with a JSON copy of a CardId as its params.
 * It then merges the reply, parsed by a BaseBundleHandler as a PriorInfoCardBlockCausesResponse,
 * into results. bindExtra stores the CardId as a serializable extra and the document type as a
 * string, and execute reads both back.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.PriorInfoCardBlockCausesResponse;
import ru.raltenor.io.resp.pay.doc.CardId;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.utils.project.ParserUtils;

public class PriorInfoCardBlockCausesExecutor extends RequestExecutor {

    public static final String TAG = PriorInfoExecutor.class.getSimpleName();

    /**
     * These are document type strings a caller may pass to bindExtra; execute forwards whatever
     * string it gets without checking it against them.
     */
    public static final String DOC_TYPE_CARD_BLOCK = "ib_card_block";
    public static final String DOC_TYPE_CARD_UNBLOCK = "ib_unblock_card_statement";
    public static final String DOC_TYPE_CODE_GENERATOR_UNBLOCK = "ib_unblock_dcard_statement";

    public static final String EXTRA_DOC_TYPE = "doc_type";
    public static final String EXTRA_CARD_ID = "card_id";

    public PriorInfoCardBlockCausesExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(
        final Intent intent,
        final CardId cardId,
        final String docType
    ) {
        // The CardId goes in as a serializable value, which the getSerializableExtra cast in
        // execute relies on.
        intent.putExtra(EXTRA_CARD_ID, cardId);
        intent.putExtra(EXTRA_DOC_TYPE, docType);
    }

    @Override
    public void execute(
        final Bundle results,
        final Executor executor,
        final String token,
        final Intent intent
    ) throws HandlerException {

        final String docType = intent.getStringExtra(EXTRA_DOC_TYPE);

        RequestBuilder builder = RequestHelper.newGetPriorInfo(token, docType);
        builder.addUuid(getDeviceUUID());

        final CardId cardId = (CardId) intent.getSerializableExtra(EXTRA_CARD_ID);
        // The whole CardId is sent as one JSON params value rather than through addCardId; a null
        // CardId serializes to "null".
        final String params = ParserUtils.newGson().toJson(cardId);
        builder.addParams(params);

        final BaseBundleHandler handler = new BaseBundleHandler(PriorInfoCardBlockCausesResponse.class, "GET /me/prior_info");
        results.putAll(executor.execute(builder.build(), handler));
    }
}
