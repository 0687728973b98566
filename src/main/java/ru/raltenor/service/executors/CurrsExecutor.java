package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetCurrHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Retrieves the bank's conversion rates.
 *
 * Request takes no additional params.
 */
public class CurrsExecutor extends RequestExecutor {

    public CurrsExecutor(RemoteService service, String token) {
        super(service, token);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newGetCurrs(token);
        builder.addUuid(getDeviceUUID());

        result.putAll(executor.execute(builder.build(), new GetCurrHandler()));
    }
}
