/*
 * Once the server confirms a change of session duration, writes the new timeout into the ticket
 * data. The value comes from the constructor, not from the response. The response is only checked
 * for an error code and passed back under extra_results.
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
import ru.raltenor.io.resp.ChangeDurationOfSessionResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;

public class GetChangeDurationOfSessionHandler extends CompositeJsonStreamHandler {

	public static final String TAG = GetChangeDurationOfSessionHandler.class.getSimpleName();

	/**
	 * The value stored in session_timeout; the login handler fills the same column, with 900 when
	 * the server omits it.
	 */
	public final int sessionTimeout;

	public GetChangeDurationOfSessionHandler(String vkey, int sessionTimeout) {
		super(vkey);
		this.sessionTimeout = sessionTimeout;
	}

	@Override
	public ArgumentsAndBatchOperations parse(JsonReader jsonReader, ContentResolver resolver) throws HandlerException {
		ArgumentsAndBatchOperations argumentsAndOperations = new ArgumentsAndBatchOperations();

		Gson gson = ParserUtils.newGson();
		ChangeDurationOfSessionResponse response = gson.fromJson(jsonReader, ChangeDurationOfSessionResponse.class);
		if (response.errorCode != null) {
			throw new HandlerException(response.createErrorCodeHolder());
		}

		Bundle resultArguments = new Bundle();
		resultArguments.putSerializable("extra_results", response);
		argumentsAndOperations.resultArguments = resultArguments;

		// Always holds exactly one operation once no error was thrown.
		argumentsAndOperations.batchOperations = new ArrayList<ContentProviderOperation>();

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newUpdate(RaltenorContract.Ticket.URI_CONTENT);
		builder.withValue("session_timeout", sessionTimeout);
		argumentsAndOperations.batchOperations.add(builder.build());
		return argumentsAndOperations;
	}
}
