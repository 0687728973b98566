package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetChangePasswordHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Changes the user's password; the new one is sent twice, as typed and as confirmed.
 */
public class ChangePasswordExecutor extends RequestExecutor {

    public static final String TAG = "ChangePasswordExecutor";
    public static final String EXTRA_LOGIN = "login";
    public static final String EXTRA_PASSWORD = "password";
    public static final String EXTRA_NEW_PASSWORD = "new_password";
    public static final String EXTRA_CONFIRM_PASSWORD = "confirm_password";

    public ChangePasswordExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, String login, String password, String newPassword, String confirmPassword) {
        intent.putExtra(EXTRA_LOGIN, login);
        intent.putExtra(EXTRA_PASSWORD, password);
        intent.putExtra(EXTRA_NEW_PASSWORD, newPassword);
        intent.putExtra(EXTRA_CONFIRM_PASSWORD, confirmPassword);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newChangePassword(token,
                intent.getStringExtra(EXTRA_LOGIN),
                intent.getStringExtra(EXTRA_PASSWORD),
                intent.getStringExtra(EXTRA_NEW_PASSWORD),
                intent.getStringExtra(EXTRA_CONFIRM_PASSWORD));
        builder.addUuid(getDeviceUUID());

        result.putAll(executor.execute(builder.build(), new GetChangePasswordHandler()));
    }
}
