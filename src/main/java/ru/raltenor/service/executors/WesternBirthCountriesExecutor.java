package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.pay.westernunion.BirthCountriesResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class WesternBirthCountriesExecutor extends RequestExecutor {
    public WesternBirthCountriesExecutor(RemoteService service, String tag) {
        super(service, tag);
    }

    @Override
    public void execute(Bundle bundle, Executor executor, String jwt, Intent intent) throws HandlerException {
        // Only the token and the device UUID are sent. The response is parsed into
        // BirthCountriesResponse.
        RequestBuilder request_builder = RequestHelper.newGetBirthCountriesExecutor(jwt, getDeviceUUID());
        BaseBundleHandler handler = new BaseBundleHandler(BirthCountriesResponse.class, "GET /western/birth_countries");
        Bundle in_bundle = executor.execute(request_builder.build(), handler);

        // The parsed result is merged into the caller's bundle.
        bundle.putAll(in_bundle);
    }
}
