package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.DeleteAuthHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Closes the current session on the server (logout).
 *
 * Request takes no additional params.
 */
public class DeleteAuthExecutor extends RequestExecutor {

    public DeleteAuthExecutor(RemoteService service, String token) {
        super(service, token);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newDeleteAuth(token);
        builder.addUuid(getDeviceUUID());

        // The handler only logs the answer, so the result stays empty.
        result.putAll(executor.execute(builder.build(), new DeleteAuthHandler()));
    }
}
