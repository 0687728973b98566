/*
 * Requests a PDF of one operation's details. bindExtra stores the source type and id. execute adds
 * them to a builder made from the session id and device UUID. It runs the request with a
 * GetPdfHandler given the context and TAG, and merges the result into data.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetPdfHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class OperDetailsPdfExecutor extends RequestExecutor {

	
	public OperDetailsPdfExecutor(RemoteService service, String session_id) {
		super(service, session_id);
	}

	public static final String TAG = "GET /generate/oper_details_pdf";
	
	/**
	 * These keys are the upper-case "SRC_TYPE" and "SRC_ID", so an Intent filled by
	 * OperDetailsExecutor.bindExtra does not supply them. The Intent must be filled with this
	 * class's bindExtra.
	 */
	public static final String SRC_TYPE = "SRC_TYPE";
	public static final String SRC_ID = "SRC_ID";
	
	public static void bindExtra(Intent intent, String src_type, String src_id) {
		intent.putExtra(SRC_TYPE, src_type);
		intent.putExtra(SRC_ID, src_id);
	}
	
	@Override
	public void execute(Bundle data, Executor executor, String session_id,
			Intent intent) throws HandlerException {
	
		RequestBuilder builder = RequestHelper.operDetailsPdf(session_id, getDeviceUUID());
		
		
	
		builder.addSrcType(intent.getStringExtra(SRC_TYPE));
		builder.addSrcId(intent.getStringExtra(SRC_ID));
		
		
		GetPdfHandler handler = new GetPdfHandler(getContext(), TAG);
		Bundle result = executor.execute(builder.build(), handler);
		data.putAll(result);
	}
}
