/*
 * Parses a login change response from a JSON string. A fresh Gson from ParserUtils reads it, and
 * an error code is thrown as HandlerException. Otherwise the response is returned in a Bundle
 * under extra_results, with no database work.
 */
package ru.raltenor.io.handlers;

import android.os.Bundle;

import com.google.gson.Gson;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonBundleHandler;
import ru.raltenor.io.resp.ChangeLoginResponse;
import ru.raltenor.utils.project.ParserUtils;

public class GetChangeLoginHandler extends JsonBundleHandler {

	public static final String TAG = GetChangeLoginHandler.class.getSimpleName();

	@Override
	public Bundle parseAndGetBundle(String jsonResponse) throws HandlerException {
		Gson gson = ParserUtils.newGson();
		ChangeLoginResponse response = gson.fromJson(jsonResponse, ChangeLoginResponse.class);

		if (response.errorCode != null) {
			throw new HandlerException(response.createErrorCodeHolder());
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("extra_results", response);
		return bundle;
	}
}
