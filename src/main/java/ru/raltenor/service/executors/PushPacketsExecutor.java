/*
 * Requests push packets filtered by accounts, by cards or, by default, for the whole user. Callers
 * choose a mode with one of the bind methods before sending the intent. execute reads the flags,
 * builds the matching request, adds the device UUID and copies the Bundle parsed as
 * PushPacketsResponse into respData.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.PushPacketsResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class PushPacketsExecutor extends RequestExecutor {

	public static final String EXTRA_BY_ACCOUNTS = "by_accounts";
	public static final String EXTRA_BY_CARDS = "by_cards";
	public static final String EXTRA_ACCOUNTS = "accounts";
	public static final String EXTRA_CARDS = "cards";
	
	public PushPacketsExecutor(RemoteService service, String token) {
		super(service, token);
	}
	
	/**
	 * The mode flag is set even when the list is null or empty; in that case no list extra is
	 * written, and execute passes null as the list.
	 */
	public static void bindExtraAccounts(Intent intent, ArrayList<String> accounts) {
		intent.putExtra(EXTRA_BY_ACCOUNTS, true);
		if(accounts != null && accounts.size() > 0) {
			intent.putStringArrayListExtra(EXTRA_ACCOUNTS, accounts);
		}
	}

	public static void bindExtraCards(Intent intent, ArrayList<String> cards) {
		intent.putExtra(EXTRA_BY_CARDS, true);
		if(cards != null && cards.size() > 0)
			intent.putStringArrayListExtra(EXTRA_CARDS, cards);
	}
	
	@Override
	public void execute(Bundle respData, Executor executor, String token, Intent intent) throws HandlerException {
		BaseBundleHandler handler = new BaseBundleHandler(PushPacketsResponse.class, "GET /push/packets");
		RequestBuilder builder = null;
		// Accounts take precedence: if both bind methods were called on one intent, only the
		// account list is used and the cards are ignored.
		if(intent.getBooleanExtra(EXTRA_BY_ACCOUNTS, false)) {
			builder = RequestHelper.newGetPushPacketsByAccount(token, intent.getStringArrayListExtra(EXTRA_ACCOUNTS));
		} else if(intent.getBooleanExtra(EXTRA_BY_CARDS, false)) {
			builder = RequestHelper.newGetPushPacketsByCard(token, intent.getStringArrayListExtra(EXTRA_CARDS));
		} else {
			// With neither flag set, the request covers the user's packets and reads no list.
			builder = RequestHelper.newGetPushPacketsByUser(token);
		}
		builder.addUuid(getDeviceUUID());
		Bundle data = executor.execute(builder.build(), handler);
		respData.putAll(data);
	}

}
