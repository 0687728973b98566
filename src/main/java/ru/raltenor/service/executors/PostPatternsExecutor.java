/*
 * Saves a pay pattern. bindExtra packs a label, an optional pattern id, a document type and the
 * document text into an Intent, and execute copies them into a post-pattern request. The handler
 * is built with the document type and returns ContentProviderResult entries, which are logged as
 * JSON rather than placed in results.
 */
package ru.raltenor.service.executors;

import android.content.ContentProviderResult;
import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.PostPayPatternHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;

public class PostPatternsExecutor extends RequestExecutor {
    public static final String TAG = PostPatternsExecutor.class.getSimpleName();

    public static final String EXTRA_PATTERN_ID = "pattern_id";
    public static final String EXTRA_DOCUMENT_TYPE = "document_type";
    public static final String EXTRA_DOCUMENT = "document";
    public static final String EXTRA_LABEL = "label";

    public PostPatternsExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(
        final Intent intent,
        final String label,
        final Long patternId,
        final String documentType,
        final String document
    ) {
        intent.putExtra(EXTRA_LABEL, label);
        // A null patternId writes no extra, which execute reads as no pattern id.
        if (patternId != null) {
            intent.putExtra(EXTRA_PATTERN_ID, patternId);
        }
        intent.putExtra(EXTRA_DOCUMENT_TYPE, documentType);
        intent.putExtra(EXTRA_DOCUMENT, document);
    }

    @Override
    public void execute(
        final Bundle results,
        final Executor executor,
        final String token,
        final Intent intent
    ) throws HandlerException {

        RequestBuilder builder = RequestHelper.newPostPattern(token);

        builder.addUuid(getDeviceUUID());

        final String label = intent.getStringExtra(EXTRA_LABEL);
        builder.addLabel(label);

        if (intent.hasExtra(EXTRA_PATTERN_ID)) {
            // -1 stands for a missing or unusable value, and then no pattern id is added; a stored
            // 15 becomes the request string "15".
            final Long patternId = intent.getLongExtra(EXTRA_PATTERN_ID, -1);
            if (patternId != -1) {
                builder.addPatternId(patternId + "");
            }
        }

        final String docType = intent.getStringExtra(EXTRA_DOCUMENT_TYPE);
        builder.addDocType(docType);

        final String document = intent.getStringExtra(EXTRA_DOCUMENT);
        builder.addDocContent(document);

        // The handler receives the same document type string that was added to the request.
        final PostPayPatternHandler handler = new PostPayPatternHandler(
            intent.getStringExtra(EXTRA_DOCUMENT_TYPE)
        );
        final ContentProviderResult[] postPatternsResults = executor.execute(builder.build(), handler);

        // execute never fills results; the posted results reach only the log.
        Logger.e(TAG, "postPatternsResults=" + ParserUtils.newGson().toJson(postPatternsResults));
    }
}
