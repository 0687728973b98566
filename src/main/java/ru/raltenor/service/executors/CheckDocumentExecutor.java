package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.ResponseErrorCodeHolder;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Checks a document number of the given type and kind on the server; the answer carries the
 * response code and the control results (checkResult).
 */
public class CheckDocumentExecutor extends RequestExecutor {

    public static final String TAG = "CheckDocumentExecutor";
    public static final String EXTRA_DOCUMENT_TYPE = "document_type";
    public static final String EXTRA_DOC_NUMBER = "doc_number";
    public static final String EXTRA_DOC_KIND = "doc_kind";

    public CheckDocumentExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, String documentType, String docNumber, int docKind) {
        intent.putExtra(EXTRA_DOCUMENT_TYPE, documentType);
        intent.putExtra(EXTRA_DOC_NUMBER, docNumber);
        intent.putExtra(EXTRA_DOC_KIND, docKind);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newCheckDocument(token,
                intent.getStringExtra(EXTRA_DOCUMENT_TYPE),
                intent.getStringExtra(EXTRA_DOC_NUMBER),
                intent.getIntExtra(EXTRA_DOC_KIND, 0));
        builder.addUuid(getDeviceUUID());

        BaseBundleHandler handler = new BaseBundleHandler(ResponseErrorCodeHolder.class, "GET /me/doc.check");

        result.putAll(executor.execute(builder.build(), handler));
    }
}
