/*
 * Replaces the stored card code table with the codes received from the server and returns the
 * parsed response in a Bundle. After the error-code check, the result Bundle is filled first and
 * then an empty batch is created. A response without a code list therefore yields no operations
 * and leaves the existing rows alone.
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
import ru.raltenor.io.resp.CardCodeInfo;
import ru.raltenor.io.resp.CardCodesInfoResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;

public class GetCardCodesInfoHandler extends CompositeJsonStreamHandler {

	public GetCardCodesInfoHandler(String vkey) {
		super(vkey);
	}

	@Override
	public ArgumentsAndBatchOperations parse(JsonReader jsonReader, ContentResolver resolver) throws HandlerException {
		Gson gson = ParserUtils.newGson();
		CardCodesInfoResponse response = gson.fromJson(jsonReader, CardCodesInfoResponse.class);

		if (response.errorCode != null) {
			throw new HandlerException(response.createErrorCodeHolder());
		}

		ArgumentsAndBatchOperations argumentsAndOperations = new ArgumentsAndBatchOperations();
		Bundle resultArguments = new Bundle();

		resultArguments.putSerializable("extra_results", response);

		argumentsAndOperations.resultArguments = resultArguments;

		argumentsAndOperations.batchOperations = new ArrayList<ContentProviderOperation>();

		// The delete is queued whenever a list is present, even an empty one, so an empty list
		// clears the table and inserts nothing.
		if (response.codes != null) {
			ContentProviderOperation.Builder deleteOperation = ContentProviderOperation
					.newDelete(RaltenorContract.CardCodesInfo.URI_CONTENT);
			// The delete has no selection and goes before the inserts, so a batch applied in order
			// leaves only the received codes. For example, three codes give one delete followed by
			// three inserts.
			argumentsAndOperations.batchOperations.add(deleteOperation.build());

			for (CardCodeInfo cardCode : response.codes) {

				ContentProviderOperation.Builder insertOperation = ContentProviderOperation
						.newInsert(RaltenorContract.CardCodesInfo.URI_CONTENT);
				insertOperation.withValue("bin", cardCode.bin);
				insertOperation.withValue("lenght", cardCode.length);
				// Rows received from the server are marked both local and synced.
				insertOperation.withValue("local", RaltenorContract.BaseEntity.TRUE_VALUE);
				insertOperation.withValue("synced", RaltenorContract.BaseEntity.TRUE_VALUE);

				argumentsAndOperations.batchOperations.add(insertOperation.build());
			}
		}

		return argumentsAndOperations;
	}
}
