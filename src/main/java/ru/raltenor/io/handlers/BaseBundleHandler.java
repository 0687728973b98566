package ru.raltenor.io.handlers;

import android.os.Bundle;

import java.io.Serializable;
import java.lang.reflect.Type;

import ru.raltenor.io.HandlerException;
import ru.raltenor.io.JsonBundleHandler;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.utils.project.Logger;

//ручка для response-ов имеющих errorCode
public class BaseBundleHandler extends JsonBundleHandler {

    public static final String TAG = BaseBundleHandler.class.getSimpleName();
    public Type responseType;
    public String requestLine;

    /**
     * The response type must deserialize to an ErrorCodeHolder or to an array, because
     * parseAndGetBundle casts any other parsed result to ErrorCodeHolder.
     */
    public BaseBundleHandler(Type responseType, String requestLine) {
        this.responseType = responseType;
        this.requestLine = requestLine;
    }

    @Override
    public Bundle parseAndGetBundle(String json) throws HandlerException {
        Bundle results = new Bundle();
        Logger.e(TAG, "req=" + requestLine + ", resp=" + json);
        Object response = gson.fromJson(json, responseType);
        // An empty or blank body parses to null and is reported as a server error (code 2).
        if (response == null) {
            throw new HandlerException(ErrorCodeHolder.createErrorCodeHolder(2));
        }
        if (!(response instanceof Object[]) && ((ErrorCodeHolder) response).errorCode != null) {
            // A response that carries an errorCode is turned into a HandlerException, so no Bundle
            // is returned for it.
            throw new HandlerException(((ErrorCodeHolder) response).createErrorCodeHolder());
        }
        Logger.e(TAG, "req=" + requestLine + " resp=" + gson.toJson(response));
        // Callers read the parsed response from the "extra_results" key.
        results.putSerializable("extra_results", (Serializable) response);
        return results;
    }
}
