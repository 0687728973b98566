/*
 * Asks the prior-info endpoint about the push activation document type and copies the Bundle
 * parsed as PushStatusResponse into respData. No intent extras are read.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.PushStatusResponse;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class PushStatusExecutor extends RequestExecutor {

	public PushStatusExecutor(RemoteService service, String token) {
		super(service, token);
	}

	@Override
	public void execute(Bundle respData, Executor executor, String token, Intent intent) throws HandlerException {
		// Locale.ROOT keeps the lowercased enum name identical under every device locale, for
		// example avoiding the dotless i that a Turkish locale produces.
		RequestBuilder builder = RequestHelper.newGetPriorInfo(token, DocType.IB_REQ_PUSH_ACTIVATE.name().toLowerCase(Locale.ROOT));
		builder.addUuid(getDeviceUUID());
		BaseBundleHandler handler = new BaseBundleHandler(PushStatusResponse.class, "GET /Doc/prior_info");
		Bundle bundle = executor.execute(builder.build(), handler);
		respData.putAll(bundle);
	}

}
