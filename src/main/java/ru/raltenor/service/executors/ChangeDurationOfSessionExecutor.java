package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetChangeDurationOfSessionHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Sets the session length; on success the handler also stores it in the local ticket.
 */
public class ChangeDurationOfSessionExecutor extends RequestExecutor {

    public static final String TAG = "ChangeDurationOfSessionExecutor";
    // session length in seconds
    public static final String EXTRA_SESSION_TIMEOUT = "session_timeout";

    public ChangeDurationOfSessionExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, int sessionTimeout) {
        intent.putExtra(EXTRA_SESSION_TIMEOUT, sessionTimeout);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        final int sessionTimeout = intent.getIntExtra(EXTRA_SESSION_TIMEOUT, 0);

        RequestBuilder builder = RequestHelper.newChangeDurationOfSession(token, sessionTimeout);
        builder.addUuid(getDeviceUUID());

        GetChangeDurationOfSessionHandler handler = new GetChangeDurationOfSessionHandler("ru.raltenor", sessionTimeout);

        result.putAll(executor.executeComposite(builder.build(), handler));
    }
}
