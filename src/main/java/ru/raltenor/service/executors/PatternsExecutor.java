/*
 * Requests the pay patterns list with only the token and device UUID attached, and passes the
 * reply to a GetPayPatternsHandler; Intent extras are ignored.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetPayPatternsHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class PatternsExecutor extends RequestExecutor {

    public PatternsExecutor(RemoteService service, String token) {
        super(service, token);
    }

    @Override
    public void execute(
        final Bundle results,
        final Executor executor,
        final String token,
        final Intent intent
    ) throws HandlerException {

        RequestBuilder builder = RequestHelper.newGetPatterns(token);

        builder.addUuid(getDeviceUUID());

        final GetPayPatternsHandler handler = new GetPayPatternsHandler("ru.raltenor");
        // The value returned by execute is discarded and results stays unchanged, so callers get
        // nothing in the bundle from this request.
        executor.execute(builder.build(), handler);
    }
}
