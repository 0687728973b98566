package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetDepTypesHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Retrieves the deposit types with their rates and replaces the stored ones.
 *
 * Request takes no additional params.
 */
public class DepTypesExecutor extends RequestExecutor {

    public DepTypesExecutor(RemoteService service, String token) {
        super(service, token);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newGetDepTypes(token);
        builder.addUuid(getDeviceUUID());

        GetDepTypesHandler handler = new GetDepTypesHandler("ru.raltenor");
        Parcelable[] data = executor.execute(builder.build(), handler);

        result.putParcelableArray("extra_results", data);
    }
}
