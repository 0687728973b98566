/*
 * Requests details for several accounts in one call. bindExtra stores an array of account codes,
 * and execute adds each code to one details request, the same request AccountDetailExecutor sends
 * with a single code. The parsed Parcelable array goes into result under "extra_results".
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
 * Retrieves account detail list.
 */
public class AccountsDetailsExecutor extends RequestExecutor {

    public static final String TAG = "AccountsDetailsExecutor";
    // account codes
    public static final String EXTRA_ACCOUNTS = "accounts";

    public AccountsDetailsExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, String[] accounts){
        intent.putExtra(EXTRA_ACCOUNTS, accounts);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newGetAccountDetails(token);
        builder.addUuid(getDeviceUUID());

        // bindExtra must have run first: a missing extra gives a null array that the loop cannot
        // iterate, while an empty array sends the request with no account codes.
        String accounts[] = intent.getStringArrayExtra(EXTRA_ACCOUNTS);
        for(String account : accounts){
            builder.addAccount(account);
        }
        GetAccountDetailsHandler handler = new GetAccountDetailsHandler("ru.raltenor");
        Parcelable[] data = executor.execute(builder.build(), handler);

        result.putParcelableArray("extra_results", data);
    }

}
