package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetCurrentDebtHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Retrieves the current debt of the given credit accounts and stores it in their account rows.
 */
public class CurrentDebtExecutor extends RequestExecutor {

    public static final String TAG = "CurrentDebtExecutor";
    public static final String EXTRA_ACCOUNTS = "accounts";

    public CurrentDebtExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, String[] accounts) {
        intent.putExtra(EXTRA_ACCOUNTS, accounts);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newGetCurrentDebt(token);
        builder.addUuid(getDeviceUUID());

        String accounts[] = intent.getStringArrayExtra(EXTRA_ACCOUNTS);
        if (accounts != null) {
            for (String account : accounts) {
                builder.addAccount(account);
            }
        }

        GetCurrentDebtHandler handler = new GetCurrentDebtHandler("ru.raltenor");
        Parcelable[] data = executor.execute(builder.build(), handler);

        result.putParcelableArray("extra_results", data);
    }
}
