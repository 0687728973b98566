/*
 * Deserializes a JSON response string with the inherited gson into the configured type, then
 * either throws a HandlerException carrying the server's error or returns the parsed object in a
 * Bundle under "extra_results".
 */
package ru.raltenor.discounts.io.handlers;

import android.os.Bundle;

import java.lang.reflect.Type;

import ru.raltenor.discounts.io.HandlerException;
import ru.raltenor.discounts.io.JsonBundleHandler;
import ru.raltenor.discounts.io.resp.ErrorCodeHolder;
import ru.raltenor.utils.Logger;

public class BaseBundleHandler extends JsonBundleHandler {

    public static final String TAG = BaseBundleHandler.class.getSimpleName();

    /**
     * Must name ErrorCodeHolder or a subtype, or the assignment of the parse result fails with a
     * ClassCastException.
     */
    public Type type;
    public String request;


    public BaseBundleHandler(Type type, String request) {
        this.type = type;
        this.request = request;
    }

    @Override
    public Bundle parseAndGetBundle(String input) throws HandlerException {
        final Bundle result = new Bundle();
        Logger.e(TAG, "req="+request +", resp="+input);
        ErrorCodeHolder holder = gson.fromJson(input, type);
        // An empty or blank body parses to null and is reported as a server error (code 2).
        if (holder == null) {
            throw new HandlerException(ErrorCodeHolder.createErrorCodeHolder(2));
        }
        // A non-null errorCode means the server reported failure, so the exception carries that
        // holder's own error rather than the generic code 2.
        if (holder.errorCode != null) {
            throw new HandlerException(holder.createErrorCodeHolder());
        } else {
            Logger.e(TAG, "req="+request +" resp=" + gson.toJson(holder));
            result.putSerializable("extra_results", holder);
            return result;
        }
    }

}
