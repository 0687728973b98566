package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.pay.westernunion.CountryCurrencyResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class WesternCountryCurrencyExecutor extends RequestExecutor {
    public static final String EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE";

    public WesternCountryCurrencyExecutor(RemoteService service, String tag) {
        super(service, tag);
    }

    /**
     * A null code is stored and forwarded unchanged.
     */
    public static void bindExtra(Intent intent, String country_code) {
        intent.putExtra(EXTRA_COUNTRY_CODE, country_code);
    }

    @Override
    public void execute(Bundle bundle, Executor executor, String jwt, Intent intent) throws HandlerException {
        // The country code is read from the Intent. When absent, it is passed as null.
        String country_code = intent.getStringExtra(EXTRA_COUNTRY_CODE);
        RequestBuilder build_builder = RequestHelper.newGetWesternCurrencies(jwt, getDeviceUUID(), country_code);
        BaseBundleHandler handler = new BaseBundleHandler(CountryCurrencyResponse.class, "GET /western/country_currency");
        // The response is parsed into CountryCurrencyResponse and merged into the caller's bundle.
        Bundle in_bundle = executor.execute(build_builder.build(), handler);

        bundle.putAll(in_bundle);
    }
}
