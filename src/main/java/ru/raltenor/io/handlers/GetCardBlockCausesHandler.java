/*
 * Parses a card block causes response from a JSON stream into a Bundle without any database work.
 * A fresh Gson from ParserUtils reads the response, and an error code is thrown as
 * HandlerException. Otherwise the whole response is returned under extra_results.
 */
package ru.raltenor.io.handlers;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonBundleStreamHandler;
import ru.raltenor.io.resp.CardBlockCausesResponse;
import ru.raltenor.utils.project.ParserUtils;

public class GetCardBlockCausesHandler extends JsonBundleStreamHandler {

	@Override
	public Bundle parseAndGetBundle(JsonReader jsonReader) throws HandlerException {
		Gson gson = ParserUtils.newGson();
		CardBlockCausesResponse response = gson.fromJson(jsonReader, CardBlockCausesResponse.class);

		if (response.errorCode != null) {
			throw new HandlerException(response.createErrorCodeHolder());
		}

		Bundle bundle = new Bundle();

		bundle.putSerializable("extra_results", response);

		return bundle;
	}

}
