package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.pay.westernunion.CountryTextResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class WesternCountryTextExecutor extends RequestExecutor {

    public static final String EXTRA_COUNTRY_CODE = "EXTRA_COUNTRY_CODE";

    public WesternCountryTextExecutor(RemoteService service, String tag) {
        super(service, tag);
    }

    @Override
    public void execute(Bundle bundle, Executor executor, String jwt, Intent intent) throws HandlerException {
        // The country code is read from the output bundle, not from the Intent. The bundle that
        // execute creates is always empty here, so through that path the code is null.
        String countryCode = bundle.getString(EXTRA_COUNTRY_CODE, null);
        RequestBuilder requestBuilder = RequestHelper.newGetWesternText(jwt, getDeviceUUID(), countryCode);
        BaseBundleHandler handler = new BaseBundleHandler(CountryTextResponse.class, "GET /western/country_text");
        // The response is merged back into the same bundle that supplied the code.
        Bundle western_text = executor.execute(requestBuilder.build(), handler);
        bundle.putAll(western_text);
    }


}
