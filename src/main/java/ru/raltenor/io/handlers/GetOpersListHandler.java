/*
 * Converts a transaction-list JSON response into a content-provider batch that replaces all stored
 * transactions. A delete of the whole transaction table comes first. It is followed by one insert
 * per done-or-authorized operation and one per failed-or-cancelled operation. Each insert is
 * tagged with the account from the response total when present, otherwise with the constructor's
 * account. parse returns the batch unapplied, together with a Bundle carrying the response total.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.CompositeJsonStreamHandler;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.opers.DoneAndAuthOper;
import ru.raltenor.io.resp.opers.FailAndCancelOper;
import ru.raltenor.io.resp.opers.TransactionListResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TimeProfiler;

public class GetOpersListHandler extends CompositeJsonStreamHandler {
	public static final String TAG = GetOpersListHandler.class.getName();

	public String accountNumber;
	/**
	 * Created lazily by getGson and possibly still null, so code should go through that accessor
	 * rather than read this field.
	 */
	public Gson gson;

	public GetOpersListHandler(String authority, String accountNumber) {
		super(authority);
		this.accountNumber = accountNumber;
	}

	/**
	 * Maps a done-or-authorized operation onto transaction columns and marks the row local and
	 * synced.
	 */
	public final ContentProviderOperation buildDoneAndAuthInsert(DoneAndAuthOper oper, String accountNumber) {
		final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RaltenorContract.Transaction.URI_CONTENT);
		builder.withValue("local", RaltenorContract.BaseEntity.TRUE_VALUE);
		builder.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
		builder.withValue("amount", oper.amount);
		builder.withValue("bal_out", oper.balOut);
		builder.withValue("card_num", oper.cardNum);
		builder.withValue("custom_oper_type", oper.customOperType);
		builder.withValue("debit_or_credit", oper.debitOrCredit);
		builder.withValue("merchant_cat_desc", oper.merchantCatDesc);
		builder.withValue("merchant_cat_id", oper.merchantCatId);
		builder.withValue("oper_comm", oper.operComm);
		builder.withValue("oper_date", oper.operDate);
		builder.withValue("oper_ref", oper.operRef);
		builder.withValue("oper_type", oper.operType);
		builder.withValue("src_id", oper.srcId);
		builder.withValue("src_type", oper.srcType);
		builder.withValue("trans_amount", oper.transAmount);
		builder.withValue("trans_curr", oper.transCurr);
		builder.withValue("trans_date", oper.transDate);
		builder.withValue("trans_details", oper.transDetails);
		builder.withValue("trans_name", oper.transName);
		builder.withValue("trans_type", oper.transType);
		builder.withValue("classified", oper.classified);
		// The details array is stored as JSON text. A null or empty array is stored as an empty
		// string, never as null or an empty JSON array.
		if (oper.details != null && oper.details.length > 0) {
			builder.withValue("details", getGson().toJson(oper.details));
		} else {
			builder.withValue("details", "");
		}
		builder.withValue("account_number", accountNumber);
		return builder.build();
	}

	/**
	 * Fail-and-cancel operations carry a different field set from done-and-auth ones, such as
	 * response code and merchant city and country, and write no details column.
	 */
	public final ContentProviderOperation buildFailAndCancelInsert(FailAndCancelOper oper, String accountNumber) {
		final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RaltenorContract.Transaction.URI_CONTENT);
		builder.withValue("local", RaltenorContract.BaseEntity.TRUE_VALUE);
		builder.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
		builder.withValue("amount", oper.amount);
		builder.withValue("amount_cur", oper.amountCur);
		builder.withValue("atm_id", oper.atmId);
		builder.withValue("card_num", oper.cardNum);
		builder.withValue("custom_oper_type", oper.customOperType);
		builder.withValue("merchant_cat_desc", oper.merchantCatDesc);
		builder.withValue("merchant_cat_id", oper.merchantCatId);
		builder.withValue("merchant_city", oper.merchantCity);
		builder.withValue("merchant_country", oper.merchantCountry);
		builder.withValue("resp", oper.resp);
		builder.withValue("resp_date", oper.respDate);
		builder.withValue("resp_name", oper.respName);
		builder.withValue("trans_amount", oper.transAmount);
		builder.withValue("trans_class", oper.transClass);
		builder.withValue("trans_code", oper.transCode);
		builder.withValue("trans_curr", oper.transCurr);
		builder.withValue("trans_date", oper.transDate);
		builder.withValue("trans_details", oper.transDetails);
		builder.withValue("trans_name", oper.transName);
		builder.withValue("trans_type", oper.transType);
		builder.withValue("account_number", accountNumber);
		// These operations have no debit-or-credit field of their own, so the column is always set
		// to "1".
		builder.withValue("debit_or_credit", "1");
		return builder.build();
	}

	/**
	 * A delete with no selection removes every row of the transaction table.
	 */
	public final void addDeleteOperation(ArrayList<ContentProviderOperation> result) {
		result.add(ContentProviderOperation.newDelete(RaltenorContract.Transaction.URI_CONTENT).build());
	}

	public final Gson getGson() {
		if (gson == null) {
			gson = ParserUtils.newGson();
		}
		return gson;
	}

	/**
	 * True only when the response has a total whose account is neither null nor empty.
	 */
	public final boolean hasAccount(TransactionListResponse resp) {
		return (resp.total != null && !TextUtils.isEmpty(resp.total.account));
	}

	public final void addDoneAndAuthOperations(ArrayList<ContentProviderOperation> result, DoneAndAuthOper[] doneAndAuthOpers, String accountNumber) {
		for (DoneAndAuthOper oper : doneAndAuthOpers) {
			result.add(buildDoneAndAuthInsert(oper, accountNumber));
		}
	}

	public final void addFailAndCancelOperations(ArrayList<ContentProviderOperation> result, FailAndCancelOper[] failAndCancelOpers, String accountNumber) {
		for (FailAndCancelOper oper : failAndCancelOpers) {
			result.add(buildFailAndCancelInsert(oper, accountNumber));
		}
	}

	@Override
	public ArgumentsAndBatchOperations parse(JsonReader reader, ContentResolver resolver) throws HandlerException {
		final ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
		addDeleteOperation(batchOperations);
		final TimeProfiler timer = new TimeProfiler(TAG + " parsing ", true);
		// The whole response is read in one Gson call rather than token by token.
		final TransactionListResponse response = getGson().fromJson(reader, TransactionListResponse.class);
		if (response.errorCode != null) {
			throw new HandlerException(response.createErrorCodeHolder());
		} else {
			// A non-empty total.account wins. A missing total or an empty account falls back to
			// the number given to the constructor.
			final String account = hasAccount(response) ? response.total.account : accountNumber;
			addDoneAndAuthOperations(batchOperations, response.doneAndAuthOpers, account);
			addFailAndCancelOperations(batchOperations, response.failAndCancelOpers, account);
			timer.stop();
		}
		final ArgumentsAndBatchOperations opers = new ArgumentsAndBatchOperations();
		opers.resultArguments = new Bundle();
		// response.total is stored as is, even when the server sent none and it is null.
		opers.resultArguments.putSerializable("extra_results", response.total);
		// The operations go back to the caller unapplied; the resolver argument is not used here.
		opers.batchOperations = batchOperations;
		return opers;
	}
}
