/*
 * Enrolls a public key for a login. bindExtra stores the login and the key data as strings, and
 * execute builds the request from them plus the token and device UUID. A PostPublicKeyHandler
 * handles the reply, and its bundle is merged into result.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.PostPublicKeyHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

public class AuthEnrollPublicKeyExecutor extends RequestExecutor {

    public static final String TAG = "AuthEnrollPublicKeyExecutor";
    // login
    public static final String EXTRA_LOGIN = "login";
    // key data
    public static final String EXTRA_KEY_DATA = "key_data";

    public AuthEnrollPublicKeyExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, String login, String keyData){
        intent.putExtra(EXTRA_LOGIN, login);
        intent.putExtra(EXTRA_KEY_DATA, keyData);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        // Both extras are read with getStringExtra, so the key data must already be a string when
        // it is bound; a missing one arrives as null.
        RequestBuilder builder = RequestHelper.newEnrollPublicKey(intent.getStringExtra(EXTRA_LOGIN),
                intent.getStringExtra(EXTRA_KEY_DATA), token);
        builder.addUuid(getDeviceUUID());

        result.putAll(executor.execute(builder.build(), new PostPublicKeyHandler()));
    }

}
