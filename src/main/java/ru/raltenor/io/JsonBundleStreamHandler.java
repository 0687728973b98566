package ru.raltenor.io;

import android.os.Bundle;

import com.google.gson.stream.JsonReader;

/**
 * A handler that parses a JSON response straight from the stream into a {@link Bundle} for the
 * caller. Nothing is written to a content provider.
 * @see RemoteExecutor#parseStreamBundle
 */
public abstract class JsonBundleStreamHandler {

    /**
     * Parse the JSON from the given reader and return a Bundle with the result, usually under
     * "extra_results".
     *
     * @throws HandlerException if the response carries an error code or can not be parsed
     */
    public abstract Bundle parseAndGetBundle(JsonReader reader) throws HandlerException;
}
