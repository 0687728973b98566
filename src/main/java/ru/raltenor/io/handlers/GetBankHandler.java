/*
 * Converts a bank directory response into content-provider operations for the bank dictionary and
 * its correspondent accounts. parse reads the stream with a Gson set to the date pattern below and
 * throws HandlerException on an error code. buildBankOperations then walks the banks in server
 * order. A bank flagged deleted becomes a delete by vkey and any other bank becomes an insert.
 * Each of the bank's correspondent accounts follows right after it with the matching delete or
 * insert. The parsed response is also returned in the result Bundle under extra_results.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.CompositeJsonStreamHandler;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.BicBank;
import ru.raltenor.io.resp.BicResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.DictionaryProvider;

public class GetBankHandler extends CompositeJsonStreamHandler {

	public static final String TAG = GetBankHandler.class.getSimpleName();

	/**
	 * Dates in the stream must fit this pattern, where Z expects an offset such as +0300 written
	 * without a colon.
	 */
	public Gson dateFormatGson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

	public GetBankHandler(String vkey) {
		super(vkey);
	}

	public final ContentProviderOperation buildBankOperation(BicBank bank) {
		// The deleted flag chooses the kind of operation, so banks are added and removed through
		// the same list.
		if (bank.deleted) {
			return buildDeleteBankOperation(bank);
		}

		return buildInsertBankOperation(bank);
	}

	public final ContentProviderOperation buildDeleteBankOperation(BicBank bank) {
		android.content.ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(DictionaryProvider.Bank.URI_CONTENT);
		// Removes every row whose vkey equals this bank's vkey; the bank's other fields are not
		// used.
		builder.withSelection("vkey = ? ", new String[] { bank.vkey });
		return builder.build();
	}

	public final ContentProviderOperation buildInsertBankOperation(BicBank bank) {
		android.content.ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(DictionaryProvider.Bank.URI_CONTENT);
		builder.withValue("address", bank.address);
		builder.withValue("bic", bank.bic);
		builder.withValue("city", bank.city);
		builder.withValue("vkey", bank.vkey);
		builder.withValue("name", bank.name);
		builder.withValue("pay_bank_name", bank.payBankName);
		builder.withValue("pay_corr_acc", bank.payCorrAcc);
		builder.withValue("phone", bank.phone);
		// Rows received from the server are stored as both local and synced.
		builder.withValue("local", RaltenorContract.BaseEntity.TRUE_VALUE);
		builder.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);
		return builder.build();
	}

	public final ArrayList<ContentProviderOperation> buildBankOperations(BicBank[] bankInfos) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// A missing bank list gives an empty list rather than null, so the addAll in parse still
		// works.
		if (bankInfos == null) {
			return operations;
		}

		for (BicBank bank : bankInfos) {
			ContentProviderOperation operation = buildBankOperation(bank);
			operations.add(operation);

			// A bank's correspondent accounts come straight after its own operation. For a bank
			// with two accounts the order is: bank, first account, second account.
			if (bank.payCorrAccs != null && !bank.payCorrAccs.isEmpty()) {
				for (String corrAcc : bank.payCorrAccs) {
					operations.add(buildCorrespondentAccOperation(corrAcc, bank));
				}
			}
		}
		return operations;
	}

	public final ContentProviderOperation buildDeleteCorrespondentAccOperation(String correspondentsAcc, String bic) {
		android.content.ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(DictionaryProvider.CorespondentsBanksAccs.URI_CONTENT);
		// Matches on the bic joined to the account, so bic 123 with account 456 selects the key
		// 123456.
		builder.withSelection("control_corespondent_acc = ? ",
				new String[] { bic + correspondentsAcc });
		return builder.build();
	}

	public final ContentProviderOperation buildInsertCorrespondentAccOperation(String correspondentsAcc, String bic) {
		android.content.ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(DictionaryProvider.CorespondentsBanksAccs.URI_CONTENT);

		builder.withValue("corespondent_acc", correspondentsAcc);
		// Uses the same joined key the delete matches on, so a later delete for this bic and
		// account finds this row.
		builder.withValue("control_corespondent_acc", bic + correspondentsAcc);
		builder.withValue("bic", bic);

		return builder.build();
	}

	public final ContentProviderOperation buildCorrespondentAccOperation(String correspondentsAcc, BicBank bank) {
		// Follows the bank's deleted flag, so the accounts are removed or added together with
		// their bank.
		if (bank.deleted) {
			return buildDeleteCorrespondentAccOperation(correspondentsAcc, bank.bic);
		}

		return buildInsertCorrespondentAccOperation(correspondentsAcc, bank.bic);
	}

	@Override
	public ArgumentsAndBatchOperations parse(JsonReader jsonReader, ContentResolver resolver) throws HandlerException {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		BicResponse response = dateFormatGson.fromJson(jsonReader, BicResponse.class);

		if (response.errorCode != null) {
			throw new HandlerException(response.createErrorCodeHolder());
		}

		// No clearing delete is queued first, so banks absent from the response stay in the table.
		operations.addAll(buildBankOperations(response.bankInfo));
		ArgumentsAndBatchOperations argumentsAndOperations = new ArgumentsAndBatchOperations();
		argumentsAndOperations.batchOperations = operations;
		Bundle resultArguments = new Bundle();
		resultArguments.putSerializable("extra_results", response);
		argumentsAndOperations.resultArguments = resultArguments;
		return argumentsAndOperations;
	}

}
