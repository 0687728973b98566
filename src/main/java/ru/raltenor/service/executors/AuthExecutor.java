/*
 * Signs the user in with a login and password. bindExtra stores both, and execute builds the auth
 * request from them without any token. The request then runs through a new executor made for those
 * credentials instead of the executor that was passed in.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.ExecutorFactory;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetAuthHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Authorizes user at the remote service with login and password.
 */
public class AuthExecutor extends RequestExecutor {

    public static final String TAG = "AuthExecutor";
    // login
    public static final String EXTRA_LOGIN = "login";
    // password
    public static final String EXTRA_PASSWORD = "password";

    public AuthExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, String login, String password){
        intent.putExtra(EXTRA_LOGIN, login);
        intent.putExtra(EXTRA_PASSWORD, password);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        // Both values are read up front because each is used twice: in the request, and again for
        // the handler or the new executor.
        final String login = intent.getStringExtra(EXTRA_LOGIN);
        final String password = intent.getStringExtra(EXTRA_PASSWORD);

        RequestBuilder builder = RequestHelper.newAuth(login, password);
        builder.addUuid(getDeviceUUID());

        // The handler also receives the login, as it does in AuthTouchExecutor.
        GetAuthHandler handler = new GetAuthHandler("ru.raltenor", login);

        // executor bound to the given credentials
        Executor composite = ExecutorFactory.createExecutor(
                login,
                password,
                getContext(),
                getHttpClient(),
                getContext().getContentResolver()
        );

        // The executor argument and the token go unused here. What executeComposite returns on the
        // credential-bound executor is merged into result.
        result.putAll(composite.executeComposite(builder.build(), handler));
    }
}
