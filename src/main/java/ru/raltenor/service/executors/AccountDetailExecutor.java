/*
 * Requests the details of a single account. The caller stores the account code with bindExtra,
 * then execute builds the request from the token, device UUID and that code, and puts the parsed
 * Parcelable array in result under "extra_results".
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetAccountDetailsHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Retrieves details of a single account.
 *
 */
public class AccountDetailExecutor extends RequestExecutor {

    public static final String TAG = "AccountDetailExecutor";
    // account code
    public static final String EXTRA_ACCOUNT = "account";

    public AccountDetailExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, String account){
        intent.putExtra(EXTRA_ACCOUNT, account);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newGetAccountDetails(token);
        builder.addUuid(getDeviceUUID());

        // A missing extra yields null here and is passed to addAccount as is.
        // AccountsDetailsExecutor sends this same request with several codes.
        builder.addAccount(intent.getStringExtra(EXTRA_ACCOUNT));

        GetAccountDetailsHandler handler = new GetAccountDetailsHandler("ru.raltenor");
        Parcelable[] data = executor.execute(builder.build(), handler);

        result.putParcelableArray("extra_results", data);
    }
}
