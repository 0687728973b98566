/*
 * Fetches details of one operation. bindExtra stores the source type and id and, when given, a
 * reversal value. execute adds them, with the device UUID, to a builder made from the session id.
 * It runs the request through a GetOperDetailsHandler built from the same type and id, and merges
 * the result into data.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetOperDetailsHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class OperDetailsExecutor extends RequestExecutor {

	public OperDetailsExecutor(RemoteService service, String session_id) {
		super(service, session_id);
	}

	public static final String TAG = "OperDetailsExecutor";
	public static final String EXTRA_SRC_TYPE = "src_type";
	public static final String EXTRA_SRC_ID = "src_id";
	public static final String EXTRA_REVERSAL = "reversal";

	public static void bindExtra(Intent intent, String src_type, String src_id) {
		// Delegates with a null reversal, so no reversal extra is written and execute sends none.
		bindExtra(intent, src_type, src_id, null);
	}

	public static void bindExtra(Intent intent, String src_type, String src_id, String reversal) {
		intent.putExtra(EXTRA_SRC_TYPE, src_type);
		intent.putExtra(EXTRA_SRC_ID, src_id);

		if (reversal != null) {
			intent.putExtra(EXTRA_REVERSAL, reversal);
		}

	}

	@Override
	public void execute(Bundle data, Executor executor, String session_id,
			Intent intent) throws HandlerException {

		RequestBuilder builder = RequestHelper.newGetOperDetails(session_id);
		builder.addUuid(getDeviceUUID());
		String src_id = intent.getStringExtra(EXTRA_SRC_ID);
		String src_type = intent.getStringExtra(EXTRA_SRC_TYPE);
		builder.addSrcId(src_id);
		builder.addSrcType(src_type);
		if (intent.hasExtra(EXTRA_REVERSAL)) {
			builder.addReversal(intent.getStringExtra(EXTRA_REVERSAL));
		}

		GetOperDetailsHandler handler = new GetOperDetailsHandler(src_type, src_id);

		Bundle result = executor.execute(builder.build(), handler);
		data.putAll(result);
		// This is written after putAll, so the requested src_type wins over any same-named key in
		// the response Bundle.
		data.putString(EXTRA_SRC_TYPE, src_type);
	}

}
