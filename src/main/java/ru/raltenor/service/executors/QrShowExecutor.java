/*
 * Requests QR data for one key passed in the intent. bindExtra stores the key, and execute sends
 * it with the session token and device UUID, parses the reply with GetQrShowHandler and copies the
 * result into respData.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetQrShowHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class QrShowExecutor extends RequestExecutor {

	public static final String EXTRA_PK = "extraPk";
	
	public QrShowExecutor(RemoteService service, String token) {
		super(service, token);
	}

	public static void bindExtra(Intent intent, String pk) {
		intent.putExtra(EXTRA_PK, pk);
	}
	
	@Override
	public void execute(Bundle respData, Executor executor, String token, Intent intent) throws HandlerException {
		// A missing extra gives null, which is passed to the request builder as it is.
		String pk = intent.getStringExtra(EXTRA_PK);
		RequestBuilder builder = RequestHelper.newQrShow(token, pk);
		builder.addUuid(getDeviceUUID());
		GetQrShowHandler handler = new GetQrShowHandler();
		Bundle bundle = executor.execute(builder.build(), handler);
		respData.putAll(bundle);
	}
}
