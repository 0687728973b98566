package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.pay.westernunion.DestinationCountryResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class WesternDestinationCountriesExecutor extends RequestExecutor {
    public WesternDestinationCountriesExecutor(RemoteService service, String tag) {
        super(service, tag);
    }

    @Override
    public void execute(Bundle bundle, Executor executor, String jwt, Intent intent) throws HandlerException {
        // This request takes no extras, so the Intent is unused.
        RequestBuilder request_builder = RequestHelper.newGetDestinationCountriesExecutor(jwt, getDeviceUUID());
        BaseBundleHandler handler = new BaseBundleHandler(DestinationCountryResponse.class, "GET /western/dest_countries");
        // The parsed DestinationCountryResponse is copied into the caller's bundle.
        bundle.putAll(executor.execute(request_builder.build(), handler));
    }
}
