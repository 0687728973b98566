/*
 * Requests every account of the current user, with only the token and device UUID as parameters,
 * and puts the handler's Parcelable array in result under "extra_results". The intent is not read.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetAccountsHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Retrieves list of all accounts of current user.
 *
 * Request takes no additional params.
 */
public class AccountExecutor extends RequestExecutor {

    public AccountExecutor(RemoteService service, String token) {
        super(service, token);
    }

   @Override
    public void execute(Bundle result, Executor executor,
                       final String token, Intent intent) throws HandlerException {
       RequestBuilder builder = RequestHelper.newGetAccounts(token);
     builder.addUuid(getDeviceUUID());

       GetAccountsHandler handler = new GetAccountsHandler("ru.raltenor");
     // The key "extra_results" is shared with the other list executors in this package, so their
     // results sit in result under the same name.
     Parcelable[] data = executor.execute(builder.build(), handler);

      result.putParcelableArray("extra_results", data);
    }

}
