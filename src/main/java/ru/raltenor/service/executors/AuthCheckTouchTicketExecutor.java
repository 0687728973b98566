/*
 * Checks a touch ticket by sending a login, salt and signature together with the current token.
 * bindExtra and execute use the same three keys. The reply is parsed by a BaseBundleHandler into a
 * CheckPasswordResponse, and its bundle is merged into result.
 */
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

public class AuthCheckTouchTicketExecutor extends RequestExecutor {

    public static final String TAG = "AuthCheckTouchTicketExecutor";
    // login
    public static final String EXTRA_LOGIN = "login";
    // salt
    public static final String EXTRA_SALT = "salt";
    // signature
    public static final String EXTRA_SIGNATURE = "signature";

    public AuthCheckTouchTicketExecutor(RemoteService service, String token) {
        super(service, token);
    }

    /**
     * These keys have the same text as AuthTouchExecutor's, so an intent filled here carries the
     * values either executor reads.
     */
    public static void bindExtra(Intent intent, String login, String salt, String signature){
        intent.putExtra(EXTRA_LOGIN, login);
        intent.putExtra(EXTRA_SALT, salt);
        intent.putExtra(EXTRA_SIGNATURE, signature);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        // AuthTouchExecutor builds its request from the same three values alone; this one also
        // passes the token and runs through execute rather than executeComposite.
        RequestBuilder builder = RequestHelper.checkTouchTicket(intent.getStringExtra(EXTRA_LOGIN),
                intent.getStringExtra(EXTRA_SALT), intent.getStringExtra(EXTRA_SIGNATURE),
                token);
        builder.addUuid(getDeviceUUID());

        BaseBundleHandler handler = new BaseBundleHandler(CheckPasswordResponse.class, "GET /me/check_touch_ticket");

        result.putAll(executor.execute(builder.build(), handler));
    }

}
