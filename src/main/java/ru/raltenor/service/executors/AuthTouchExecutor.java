/*
 * Signs the user in with a login, salt and signature instead of a password. bindExtra stores the
 * three values, and execute builds the touch auth request from them without the token. The request
 * runs through the given executor's executeComposite with a GetAuthHandler.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetAuthHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class AuthTouchExecutor extends RequestExecutor {

    public static final String TAG = "AuthTouchExecutor";
    // login
    public static final String EXTRA_LOGIN = "login";
    // salt
    public static final String EXTRA_SALT = "salt";
    // signature
    public static final String EXTRA_SIGNATURE = "signature";

    public AuthTouchExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, String login, String salt, String signature){
        intent.putExtra(EXTRA_LOGIN, login);
        intent.putExtra(EXTRA_SALT, salt);
        intent.putExtra(EXTRA_SIGNATURE, signature);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        // The login is kept in a local because it feeds both the request and the handler.
        final String login = intent.getStringExtra(EXTRA_LOGIN);
        RequestBuilder builder = RequestHelper.newTouchAuth(login, intent.getStringExtra(EXTRA_SALT),
                intent.getStringExtra(EXTRA_SIGNATURE));

        builder.addUuid(getDeviceUUID());

        GetAuthHandler handler = new GetAuthHandler("ru.raltenor", login);

        // Unlike AuthExecutor, no new executor is created; the one passed in runs the request.
        result.putAll(executor.executeComposite(builder.build(), handler));
    }
}
