package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetAtmStatusHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Retrieves actual status of atm.
 */
public class AtmStatusExecutor extends RequestExecutor {

    public static final String TAG = "AtmStatusExecutor";

    // set of atm's points ids
    public static final String EXTRA_IDS = "ids";

    public AtmStatusExecutor(RemoteService service, String token) {
        super(service, token);
    }

    /**
     * A null list leaves the intent untouched, so no ids extra is written.
     */
    public static void bindExtra(Intent intent, ArrayList<String> ids){

        if (ids != null) {
            intent.putExtra(EXTRA_IDS, ids);
        }
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        // Without the ids extra the request asks for the status of all points; it has no token.
        RequestBuilder builder = RequestHelper.newGetAtmStatus();
        builder.addUuid(getDeviceUUID());
        builder.addAll("id", intent.getStringArrayListExtra(EXTRA_IDS));

        // The handler is given a different authority from the other executors,
        // "ru.raltenor.dbgeopoints".
        GetAtmStatusHandler handler = new GetAtmStatusHandler("ru.raltenor.dbgeopoints");
        Parcelable[] data = executor.execute(builder.build(), handler);
        result.putParcelableArray("extra_results", data);
    }

}
