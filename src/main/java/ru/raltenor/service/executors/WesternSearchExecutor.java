/*
 * Runs a transfer search for the GET /western/search request. bindExtra stores the MTCN, currency
 * code, sender country and amount on an Intent. execute later reads them back, builds a GET
 * request with the session and device UUID, runs it through the given Executor and merges the
 * parsed bundle into the caller's result.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.pay.westernunion.SearchResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class WesternSearchExecutor extends RequestExecutor {
    /**
     * These extra keys are shared by bindExtra and execute, so both sides must use the same
     * constants. Every value travels as a String, including the amount.
     */
    public static final String EXTRA_MTCN = "EXTRA_MTCN";
    public static final String EXTRA_CURRENCY_CODE = "EXTRA_CURRENCY_CODE";
    public static final String EXTRA_SENDER_COUNTRY = "EXTRA_SENDER_COUNTRY";
    public static final String EXTRA_AMOUNT = "EXTRA_AMOUNT";

    /**
     * Writes all four values, nulls included. Pass this same Intent to execute.
     */
    public static void bindExtra(Intent intent, String mtcn, String currencyCode, String senderCountry, String amount) {
        intent.putExtra(EXTRA_MTCN, mtcn);
        intent.putExtra(EXTRA_CURRENCY_CODE, currencyCode);
        intent.putExtra(EXTRA_SENDER_COUNTRY, senderCountry);
        intent.putExtra(EXTRA_AMOUNT, amount);
    }

    public WesternSearchExecutor(RemoteService service, String sessionId) {
        super(service, sessionId);
    }

    @Override
    public void execute(Bundle result, Executor executor, String sessionId, Intent intent) throws HandlerException {
        // An extra that was never bound reads back as null and goes to the request builder
        // unchanged.
        final String mtcn = intent.getStringExtra(EXTRA_MTCN);
        final String amount = intent.getStringExtra(EXTRA_AMOUNT);
        final String senderCountry = intent.getStringExtra(EXTRA_SENDER_COUNTRY);
        final String currencyCode = intent.getStringExtra(EXTRA_CURRENCY_CODE);

        RequestBuilder reqBuilder = RequestHelper.newGetSearch(sessionId, getDeviceUUID(), mtcn
                , currencyCode, senderCountry, amount);

        // The handler parses the reply into SearchResponse, and the second argument names the
        // request.
        BaseBundleHandler handler = new BaseBundleHandler(SearchResponse.class, "GET /western/search");
        Bundle executorBundle = executor.execute(reqBuilder.build(), handler);
        // putAll merges, so keys from the executor's bundle overwrite same-named keys already in
        // result.
        result.putAll(executorBundle);
    }
}
