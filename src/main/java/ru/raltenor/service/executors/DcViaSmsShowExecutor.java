package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetDcViaSmsShowHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Starts the confirmation of a document with the display card via sms.
 *
 * Request takes no additional params.
 */
public class DcViaSmsShowExecutor extends RequestExecutor {

    public DcViaSmsShowExecutor(RemoteService service, String token) {
        super(service, token);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newDcViaSmsShow(token);
        builder.addUuid(getDeviceUUID());

        result.putAll(executor.execute(builder.build(), new GetDcViaSmsShowHandler()));
    }
}
