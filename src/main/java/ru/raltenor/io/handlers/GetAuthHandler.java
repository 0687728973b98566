/*
 * Turns a login response into a batch of content-provider operations that clear the local account,
 * card, template, history and department tables and then store the new session data. parse reads
 * the JSON with the inherited gson and throws HandlerException on an error code. Otherwise it
 * queues the deletes first, then the account and card inserts built by GetAccountsHandler, then
 * the feature-toggle inserts, and last a single ticket row. As a side effect it also pushes the
 * deny list and the card-pay list into the static toggle holders, whether or not the returned
 * batch is ever applied. parseAndGetBundle skips the database work and hands back the parsed
 * response in a Bundle.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import ru.raltenor.feature.FeatureTogglesHolder;
import ru.raltenor.feature.RegularPaymentTogglesHolder;
import ru.raltenor.io.CompositeJsonBundleHandler;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.FeatureToggleItem;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.provider.RaltenorContract;

public class GetAuthHandler extends CompositeJsonBundleHandler {

	public static final String TAG = GetAuthHandler.class.getSimpleName();

	/**
	 * Written into the ticket row's login column when the response's login is null or empty.
	 */
	public String fallbackLogin;

	public GetAuthHandler(String vkey, String fallbackLogin) {
		super(vkey);
		this.fallbackLogin = fallbackLogin;
	}

	/**
	 * Returns the passed list unchanged when the deny list is null.
	 */
	public final ArrayList<ContentProviderOperation> addFeatureToggleOperations(LoginResponse response,
			ArrayList<ContentProviderOperation> operations) throws HandlerException {
		// нет списка скрытых фич
		if (response.featureDenyList == null) {
			return operations;
		}

		// The error code is checked only after the deny-list check, so a response with an error
		// code but no deny list returns the operations without throwing. Inside parse the error
		// code has already been checked before this call.
		if (response.errorCode != null) {
			throw new HandlerException(response.createErrorCodeHolder());
		}

		// Accepts a null list so the method also works when called on its own; parse always passes
		// a non-null list.
		if (operations == null) {
			operations = new ArrayList<ContentProviderOperation>();
		}

		// Adds one insert per deny-list entry after the operations already in the list. For
		// example, from parse a two-item list follows the five deletes and the account rows with
		// two toggle inserts.
		for (FeatureToggleItem features : response.featureDenyList) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(RaltenorContract.FeatureToggle.URI_CONTENT);
			builder.withValue("feature_name", features.featureName);
			builder.withValue("feature_deny", features.featureDeny);
			builder.withValue("is_feature_deny", features.isFeatureDeny);
			operations.add(builder.build());
		}
		return operations;
	}

	@Override
	public ArrayList<ContentProviderOperation> parse(String jsonResponse, ContentResolver resolver)
			throws HandlerException {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		LoginResponse response = gson.fromJson(jsonResponse, LoginResponse.class);

		// Throws before any operation is queued, so an error response produces no deletes at all.
		if (response.errorCode != null) {
			throw new HandlerException(response.createErrorCodeHolder());
		}

		// delete old accounts
		operations.add(ContentProviderOperation.newDelete(RaltenorContract.Account.URI_CONTENT).build());
		// delete old cards
		operations.add(ContentProviderOperation.newDelete(RaltenorContract.Card.URI_CONTENT).build());
		// delete old tempalates
		operations.add(ContentProviderOperation.newDelete(RaltenorContract.PayPattern.URI_CONTENT).build());
		// delete old history
		operations.add(ContentProviderOperation.newDelete(RaltenorContract.PayHistory.URI_CONTENT).build());
		// delete departaments
		operations.add(ContentProviderOperation.newDelete(RaltenorContract.DepType.URI_CONTENT).build());

		// The deletes come before these inserts, so a batch applied in order clears the old rows
		// before the fresh accounts and cards arrive. The result is reassigned because the helper
		// returns the list to keep using.
		operations = GetAccountsHandler.addAccountsCardOperationFromLoginResponse(response, operations);

		// Adds nothing when featureDenyList is null, but the holder on the next line is still
		// given that null.
		operations = addFeatureToggleOperations(response, operations);
		// Заполняем список скрытых фич
		FeatureTogglesHolder.setAvailableToggles(response.featureDenyList);

		// The static holders change here during parsing, separately from the returned batch.
		RegularPaymentTogglesHolder.setAvailableToggles(response.featureCardPayList);

		// adding operation that put ticket info
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(RaltenorContract.Ticket.URI_CONTENT);
		// The fixed key 1 marks the single ticket row.
		builder.withValue("ticket_only_one_id", 1);
		builder.withValue("ticket", response.ticket);
		builder.withValue("is_push_active", response.pushActive);
		builder.withValue("language_ru", response.languageRU);
		builder.withValue("push_target", response.pushTargetPhoneName);
		builder.withValue("this_push_target", response.thisPushTarget);
		builder.withValue("force_push_subscribe", response.forcePushStatus);
		builder.withValue("is_push_available", response.pushAvailable);
		builder.withValue("pin_change_needed_count", response.pinChangeNeededCount);
		builder.withValue("has_western_union_country", response.hasWesternUnionCountry);
		// Records the device's wall-clock time at parse, in milliseconds, not a time sent by the
		// server.
		builder.withValue("ticket_timestamp", System.currentTimeMillis());

		// TextUtils.isEmpty treats null and "" alike, so either case falls back to the
		// constructor's login.
		if (!TextUtils.isEmpty(response.login)) {
			builder.withValue("login", response.login);
		} else {
			builder.withValue("login", fallbackLogin);
		}

		// Without clientInfo, none of the session, name or counter columns are set. That includes
		// accruals, which is read from the top-level response but is only written inside this
		// block.
		if (response.clientInfo != null) {
			if (response.clientInfo.sessionTimeout != null) {
				builder.withValue("session_timeout", response.clientInfo.sessionTimeout);
			} else {
				// Default used when the server sends no timeout: a clientInfo without
				// sessionTimeout stores 900.
				builder.withValue("session_timeout", 900L);
			}
			builder.withValue("full_name", response.clientInfo.fullName);
			builder.withValue("pay_name", response.clientInfo.payName);
			builder.withValue("inn", response.clientInfo.inn);
			builder.withValue("next_doc_number", response.clientInfo.nextDocNumber);
			builder.withValue("resident", response.clientInfo.rezident);
			builder.withValue("news_\u0441ount", response.clientInfo.newsCount);
			builder.withValue("accruals_\u0441ount", response.unpaidCharges);
		}

		// The ticket insert goes last, after all the deletes and the other inserts.
		operations.add(builder.build());

		return operations;
	}

	@Override
	public android.os.Bundle parseAndGetBundle(String jsonResponse) throws HandlerException {
		Bundle bundle = new Bundle();

		LoginResponse response = gson.fromJson(jsonResponse, LoginResponse.class);

		System.gc();

		if (response.errorCode != null) {
			throw new HandlerException(response.createErrorCodeHolder());
		}

		// Unlike parse, no operations are built here; the caller gets the parsed LoginResponse
		// itself under extra_results.
		bundle.putSerializable("extra_results", response);

		return bundle;
	}
}
