package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.DepResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Retrieves the deposits held on the given accounts.
 */
public class DepsExecutor extends RequestExecutor {

    public static final String TAG = "DepsExecutor";
    public static final String EXTRA_ACCOUNTS = "accounts";

    public DepsExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, String[] accounts) {
        intent.putExtra(EXTRA_ACCOUNTS, accounts);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newGetDeps(token);
        builder.addUuid(getDeviceUUID());

        String accounts[] = intent.getStringArrayExtra(EXTRA_ACCOUNTS);
        if (accounts != null) {
            for (String account : accounts) {
                builder.addAccount(account);
            }
        }

        BaseBundleHandler handler = new BaseBundleHandler(DepResponse.class, "GET /me/deps");

        result.putAll(executor.execute(builder.build(), handler));
    }
}
