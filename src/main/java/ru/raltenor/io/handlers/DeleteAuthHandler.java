/*
 * Reads one JSON element from the response stream and logs it after re-serializing it with the
 * project Gson. The element is not used for anything else, and the handler returns the shared
 * empty Bundle, so no result data reaches the caller.
 */
package ru.raltenor.io.handlers;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonBundleStreamHandler;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;

public class DeleteAuthHandler extends JsonBundleStreamHandler {
    public static final String TAG = DeleteAuthHandler.class.getSimpleName();

    @Override
    public Bundle parseAndGetBundle(final JsonReader jsonStream) throws HandlerException {
        // The element is parsed into a tree only so that it can be logged.
        JsonElement el = (new JsonParser()).parse(jsonStream);
        Gson gson = ParserUtils.newGson();
        Logger.e(TAG, "start parsing json: " + gson.toJson(el));

        // Returns Bundle.EMPTY rather than a new Bundle, so there is nothing to read from the
        // result.
        return Bundle.EMPTY;
    }

}
