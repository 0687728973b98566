package ru.raltenor.io;

import android.os.Bundle;

import com.google.gson.Gson;

import ru.raltenor.utils.project.ParserUtils;

/**
 * A handler that parses a whole JSON response, read into a String, into a {@link Bundle} for the
 * caller. Nothing is written to a content provider.
 * @see RemoteExecutor#parseBundle
 */
public abstract class JsonBundleHandler {

    public Gson gson;

    public JsonBundleHandler() {
        // Every handler gets its own Gson from the shared project settings.
        gson = ParserUtils.newGson();
    }

    /**
     * Parse the given JSON response and return a Bundle with the result, usually under
     * "extra_results".
     *
     * @throws HandlerException if the response carries an error code or can not be parsed
     */
    public abstract Bundle parseAndGetBundle(String json) throws HandlerException;
}
