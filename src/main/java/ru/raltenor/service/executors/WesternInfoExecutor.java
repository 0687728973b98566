package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.pay.westernunion.FraudResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class WesternInfoExecutor extends RequestExecutor {
    public WesternInfoExecutor(RemoteService service, String tag) {
        super(service, tag);
    }

    @Override
    public void execute(Bundle bundle, Executor executor, String jwt, Intent intent) throws HandlerException {
        // This request takes no extras. Its response is parsed as FraudResponse.
        RequestBuilder build_builder = RequestHelper.newGetWesternInfo(jwt, getDeviceUUID());
        // This label has no leading slash, unlike the other Western labels.
        BaseBundleHandler handler = new BaseBundleHandler(FraudResponse.class, "GET western/info");
        bundle.putAll(executor.execute(build_builder.build(), handler));
    }
}
