package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.pay.westernunion.CitiesResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class WesternCitiesExecutor extends RequestExecutor {
    public static final String EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE";
    public static final String EXTRA_STATE_CODE = "EXTRA_STATE_CODE";

    public WesternCitiesExecutor(RemoteService service, String tag) {
        super(service, tag);
    }

    /**
     * Both codes are stored even when null. A null state code is passed through to the request.
     */
    public static void bindExtra(Intent intent, String country_code, String state_code) {
        intent.putExtra(EXTRA_COUNTRY_CODE, country_code);
        intent.putExtra(EXTRA_STATE_CODE, state_code);
    }

    @Override
    public void execute(Bundle bundle, Executor executor, String jwt, Intent intent) throws HandlerException {
        // An absent extra yields null, and it is forwarded unchanged.
        String country_code = intent.getStringExtra(EXTRA_COUNTRY_CODE);
        String stateCode = intent.getStringExtra(EXTRA_STATE_CODE);
        RequestBuilder request_builder = RequestHelper.newGetCitiesExecutor(jwt, getDeviceUUID(), country_code, stateCode);
        BaseBundleHandler handler = new BaseBundleHandler(CitiesResponse.class, "GET /western/cities");
        // The response is parsed as CitiesResponse and then copied into the caller's bundle.
        Bundle get_cities = executor.execute(request_builder.build(), handler);
        bundle.putAll(get_cities);
    }
}
