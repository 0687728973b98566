/*
 * Sends a one-time-password show request carrying only the token and the device UUID, and merges
 * every entry of the handler's reply bundle into results; no Intent extras are read.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetOtpShowHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class OtpShowExecutor extends RequestExecutor {

    public OtpShowExecutor(RemoteService service, String token) {
        super(service, token);
    }

    @Override
    public void execute(
        final Bundle results,
        final Executor executor,
        final String token,
        final Intent intent
    ) throws HandlerException {

        RequestBuilder builder = RequestHelper.newOtpShow(token);

        builder.addUuid(getDeviceUUID());

        final GetOtpShowHandler handler = new GetOtpShowHandler();
        final Bundle subResult = executor.execute(builder.build(), handler);
        // Keys already present in results are overwritten by putAll.
        results.putAll(subResult);
    }
}
