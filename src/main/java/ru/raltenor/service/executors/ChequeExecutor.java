package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetChequeHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * Retrieves the credit card statement (cheque) of an account for the month of the given date and
 * stores it; the parsed response is returned too.
 */
public class ChequeExecutor extends RequestExecutor {

    public static final String TAG = "ChequeExecutor";
    public static final String EXTRA_ACCOUNT = "account";
    // dd.MM.yyyy, the first day of the month
    public static final String EXTRA_DATE = "date";

    public ChequeExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, String account, String date) {
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_DATE, date);
    }

    @Override
    public void execute(Bundle result, Executor executor,
                        final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newGetCheque(token,
                intent.getStringExtra(EXTRA_ACCOUNT), intent.getStringExtra(EXTRA_DATE));
        builder.addUuid(getDeviceUUID());

        GetChequeHandler handler = new GetChequeHandler("ru.raltenor", "GET /me/cheque");

        result.putAll(executor.executeComposite(builder.build(), handler));
    }
}
