/*
 * Fetches the states for one country. bindExtra puts the country code on an Intent, and execute
 * reads it back, builds a GET request with the session and device UUID, parses the reply as
 * StatesResponse and merges the executor's bundle into the caller's result.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.pay.westernunion.StatesResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class WesternStatesExecutor extends RequestExecutor {
    public static final String EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE";

    public static void bindExtra(Intent intent, String countryCode) {
        intent.putExtra(EXTRA_COUNTRY_CODE, countryCode);
    }

    public WesternStatesExecutor(RemoteService service, String sessionId) {
        super(service, sessionId);
    }

    @Override
    public void execute(Bundle result, Executor executor, String sessionId, Intent intent) throws HandlerException {
        // This is null when bindExtra was not called on this Intent, and the null goes to the
        // request builder as is.
        final String countryCode = intent.getStringExtra(EXTRA_COUNTRY_CODE);

        RequestBuilder reqBuilder = RequestHelper.newGetStatesExecutor(sessionId, getDeviceUUID(), countryCode);

        BaseBundleHandler handler = new BaseBundleHandler(StatesResponse.class, "GET /western/states");
        // Keys in result that share a name with the executor's bundle are overwritten.
        result.putAll(executor.execute(reqBuilder.build(), handler));
    }
}
