package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetDcViaHttpShowHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Starts the confirmation of a document with the display card via http.
 *
 * Request takes no additional params.
 */
public class DcViaHttpShowExecutor extends RequestExecutor {

    public DcViaHttpShowExecutor(RemoteService service, String token) {
        super(service, token);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newDcViaHttpShow(token);
        builder.addUuid(getDeviceUUID());

        result.putAll(executor.execute(builder.build(), new GetDcViaHttpShowHandler()));
    }
}
