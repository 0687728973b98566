package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.DeletePatternHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Deletes a payment pattern on the server and, on success, from the local patterns.
 */
public class DeletePatternExecutor extends RequestExecutor {

    public static final String TAG = "DeletePatternExecutor";
    public static final String EXTRA_PATTERN_ID = "pattern_id";

    public DeletePatternExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, long patternId) {
        intent.putExtra(EXTRA_PATTERN_ID, patternId);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        final long patternId = intent.getLongExtra(EXTRA_PATTERN_ID, -1);

        RequestBuilder builder = RequestHelper.newDeletePattern(token, patternId);
        builder.addUuid(getDeviceUUID());

        executor.execute(builder.build(), new DeletePatternHandler(patternId));
    }
}
