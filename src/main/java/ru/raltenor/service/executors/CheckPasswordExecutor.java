package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.CheckPasswordResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Checks the user's password inside the session (first step of the SMS + password confirmation).
 * The response tells how many attempts are left.
 */
public class CheckPasswordExecutor extends RequestExecutor {

    public static final String TAG = "CheckPasswordExecutor";
    public static final String EXTRA_PASSWORD = "password";

    public CheckPasswordExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, String password) {
        intent.putExtra(EXTRA_PASSWORD, password);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newCheckPassword(token, intent.getStringExtra(EXTRA_PASSWORD));
        builder.addUuid(getDeviceUUID());

        BaseBundleHandler handler = new BaseBundleHandler(CheckPasswordResponse.class, "GET /me/check_password");

        result.putAll(executor.execute(builder.build(), handler));
    }
}
