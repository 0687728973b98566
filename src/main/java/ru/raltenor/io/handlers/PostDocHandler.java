/*
 * Turns a document-send reply into a Bundle: the raw text is passed to Logger.e, then Gson parses
 * it into DocSendResponse, and the result is stored under "extra_results".
 */
package ru.raltenor.io.handlers;

import android.os.Bundle;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonBundleHandler;
import ru.raltenor.io.resp.pay.DocSendResponse;
import ru.raltenor.utils.project.Logger;

public class PostDocHandler extends JsonBundleHandler {

	public static final String TAG = PostDocHandler.class.getSimpleName();

	@Override
	public Bundle parseAndGetBundle(String resp) throws HandlerException {
		Logger.e(TAG, resp);
		Bundle data = new Bundle();
        DocSendResponse docSendResponse = gson.fromJson(resp, DocSendResponse.class);
		// Any non-null error code throws before the Bundle is filled, so the caller gets an
		// exception instead of a partial result.
		if (docSendResponse.errorCode != null) {
			throw new HandlerException(docSendResponse.createErrorCodeHolder());
		}
        data.putSerializable("extra_results", docSendResponse);
		return data;
	}

}
