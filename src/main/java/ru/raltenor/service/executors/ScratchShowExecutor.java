package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetScretchShowHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class ScratchShowExecutor extends RequestExecutor {
    public ScratchShowExecutor(RemoteService service, String tag) {
        super(service, tag);
    }

    @Override
    public void execute(Bundle bundle, Executor executor, String jwt, Intent intent) throws HandlerException {
        // This request takes no extras from the Intent. Only the token and the device UUID are
        // sent.
        RequestBuilder builder = RequestHelper.newScretchShow(jwt);
        builder.addUuid(getDeviceUUID());
        // The handler's bundle is copied into the caller's bundle.
        Bundle result = executor.execute(builder.build(), new GetScretchShowHandler());
        bundle.putAll(result);
    }
}
