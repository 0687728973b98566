/*
 * Replaces the locally stored cash-only account list with the server's list and returns the parsed
 * response in a Bundle. The response is read with a fresh ParserUtils Gson and rejected with
 * HandlerException if it has an error code. It is then serialized back to JSON to build the log
 * message. The result Bundle is set up before the operations, which start as an empty list.
 */
package ru.raltenor.io.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.util.ArrayList;

import ru.raltenor.io.CompositeJsonStreamHandler;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.resp.CashOnly;
import ru.raltenor.io.resp.CashOnlyAccountsResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;

public class GetCashOnlyHandler extends CompositeJsonStreamHandler {

	public static final String TAG = GetCashOnlyHandler.class.getSimpleName();

	public GetCashOnlyHandler(String vkey) {
		super(vkey);
	}

	@Override
	public ArgumentsAndBatchOperations parse(JsonReader jsonReader, ContentResolver resolver) throws HandlerException {
		Gson gson = ParserUtils.newGson();
		CashOnlyAccountsResponse response = gson.fromJson(jsonReader, CashOnlyAccountsResponse.class);

		if (response.errorCode != null) {
			throw new HandlerException(response.createErrorCodeHolder());
		}
		// Reuses the same Gson to turn the whole parsed response back into JSON for the log text.
		Logger.e(TAG, "CashOnlyAccountsResponse=" + gson.toJson(response));

		ArgumentsAndBatchOperations argumentsAndOperations = new ArgumentsAndBatchOperations();
		Bundle resultArguments = new Bundle();
		resultArguments.putSerializable("extra_results", response);
		argumentsAndOperations.resultArguments = resultArguments;

		argumentsAndOperations.batchOperations = new ArrayList<ContentProviderOperation>();

		// Only a present list clears the table. A null list keeps the stored rows and returns an
		// empty batch, while an empty list deletes everything.
		if (response.accounts != null) {
			ContentProviderOperation.Builder deleteOperation = ContentProviderOperation
					.newDelete(RaltenorContract.CashOnly.URI_CONTENT);
			argumentsAndOperations.batchOperations.add(deleteOperation.build());

			// Each account becomes one insert after the delete, so two accounts give three
			// operations in total.
			for (CashOnly cashOnly : response.accounts) {
				ContentProviderOperation.Builder insertOperation = ContentProviderOperation
						.newInsert(RaltenorContract.CashOnly.URI_CONTENT);

				insertOperation.withValue("acc", cashOnly.acc);
				insertOperation.withValue("inn", cashOnly.inn);
				insertOperation.withValue("kpp", cashOnly.kpp);
				insertOperation.withValue("name", cashOnly.name);

				argumentsAndOperations.batchOperations.add(insertOperation.build());
			}
		}

		return argumentsAndOperations;
	}
}
