package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetChangeLoginHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Changes the user's login; the current password confirms the change.
 */
public class ChangeLoginExecutor extends RequestExecutor {

    public static final String TAG = "ChangeLoginExecutor";
    public static final String EXTRA_LOGIN = "login";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_NEW_LOGIN = "new_login";
    public static final String EXTRA_CONFIRM_LOGIN = "confirm_login";

    public ChangeLoginExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, String login, String password, String newLogin, String confirmLogin) {
        intent.putExtra(EXTRA_LOGIN, login);
        intent.putExtra(EXTRA_PASSWORD, password);
        intent.putExtra(EXTRA_NEW_LOGIN, newLogin);
        intent.putExtra(EXTRA_CONFIRM_LOGIN, confirmLogin);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newChangeLogin(token,
                intent.getStringExtra(EXTRA_LOGIN),
                intent.getStringExtra(EXTRA_PASSWORD),
                intent.getStringExtra(EXTRA_NEW_LOGIN),
                intent.getStringExtra(EXTRA_CONFIRM_LOGIN));
        builder.addUuid(getDeviceUUID());

        result.putAll(executor.execute(builder.build(), new GetChangeLoginHandler()));
    }
}
