package ru.raltenor.discounts.io;

import android.os.Bundle;

import com.google.gson.Gson;

import ru.raltenor.utils.project.ParserUtils;

/**
 * A handler that parses a whole JSON response, read into a String, into a {@link Bundle} for the
 * caller. The module's twin of ru.raltenor.io.JsonBundleHandler: it stays a class of its own
 * because its handlers throw this module's {@link HandlerException}.
 */
public abstract class JsonBundleHandler {

    public Gson gson;

    public JsonBundleHandler() {
        gson = ParserUtils.newGson();
    }

    /**
     * Parse the given JSON response and return a Bundle with the result under "extra_results".
     */
    public abstract Bundle parseAndGetBundle(String json) throws HandlerException;
}
