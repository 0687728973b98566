/*
 * Requests the archived cards, optionally narrowed to one account. setAccountCode fills the role
 * bindExtra has in the other executors, and execute adds the account only when that extra is
 * present.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetArchivedCardsHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Retrieves list of archived cards.
 *
 */
public class ArchivedCardExecutor extends RequestExecutor {

    //account code
    public static final String EXTRA_ACCOUNT = "account";

    public ArchivedCardExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void setAccountCode(Intent intent, String account){
        intent.putExtra(EXTRA_ACCOUNT, account);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newArchivedCards(token);

        // The test is hasExtra, not a null check. An intent without the key sends the request with
        // no account, while an intent holding a null value under the key still passes null to
        // addAccount.
        if (intent.hasExtra(EXTRA_ACCOUNT))
            builder.addAccount(intent.getStringExtra(EXTRA_ACCOUNT));

        builder.addUuid(getDeviceUUID());

        GetArchivedCardsHandler handler = new GetArchivedCardsHandler("ru.raltenor");
        Parcelable[] data = executor.execute(builder.build(), handler);

        result.putParcelableArray("extra_results", data);
    }

}
