/*
 * Sends a document-prepare request for fast payments. bindExtra stores the document type and
 * content in an Intent. execute builds the request from them with the session id and device UUID,
 * and rejects any type other than IB_DEFAULT_BANK_FAST_PAY. On success it merges the
 * GetDocPrepareHandler result into data.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetDocPrepareHandler;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class FpPrepareDocumentExecutor extends RequestExecutor {

	public FpPrepareDocumentExecutor(RemoteService service, String session_id) {
		super(service, session_id);
	}

	public static final String EXTRA_DOCUMENT_TYPE = "document_type";

	public static final String EXTRA_DOCUMENT = "document";

	public static final String TAG = "FpPrepareDocumentExecutor";

	public static void bindExtra(Intent intent,String document_type, String document ) {
		
		intent.putExtra(EXTRA_DOCUMENT, document);
		intent.putExtra(EXTRA_DOCUMENT_TYPE, document_type);

	}

	@Override
	public void execute(Bundle data, Executor executor, String session_id,
			Intent intent) throws HandlerException {
	
	
		RequestBuilder builder = RequestHelper.newFpPrepareDocument(session_id);
		
		String document_type = intent.getStringExtra(EXTRA_DOCUMENT_TYPE);
		
		builder.addUuid(getDeviceUUID());
		builder.addDocType(document_type);
		builder.addDocContent(intent.getStringExtra(EXTRA_DOCUMENT));
		
		
		
		// The check runs after the builder is filled but before anything is sent, so a rejected
		// type never reaches the executor. Case is ignored, so "ib_default_bank_fast_pay" passes.
		// A null type fails too: equalsIgnoreCase(null) is false and TextUtils.isEmpty(null) is
		// true, so code becomes 4. A non-empty wrong type such as "OTHER" keeps code 7.
		if (!DocType.IB_DEFAULT_BANK_FAST_PAY.name().equalsIgnoreCase(document_type)) {
			String message = "no such document_type=" + document_type;
			int code = 7;
			if (TextUtils.isEmpty(document_type)) {
				code = 4;
			}
			
			throw new HandlerException(ErrorCodeHolder.createErrorCodeHolder(code, message));
		}
		
		
		Bundle result = executor.execute(builder.build(), new GetDocPrepareHandler());
		
		data.putAll(result);
		
	}

}
