/*
 * Requests cash-only information for the current token. The request gets the device UUID, and
 * executeComposite runs it with a GetCashOnlyHandler whose bundle is merged into result. The
 * intent is not read.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetCashOnlyHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 *
 * Requests cash-only information.
 */
public class CashOnlyExecutor extends RequestExecutor {

    public CashOnlyExecutor(RemoteService service, String token) {
        super(service, token);
    }

    @Override
    public void execute(Bundle result, Executor executor, final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newGetCashOnly(token);
        builder.addUuid(getDeviceUUID());

        // The handler gets the same string argument as the account and card handlers in this
        // package.
        GetCashOnlyHandler handler = new GetCashOnlyHandler("ru.raltenor");

        result.putAll(executor.executeComposite(builder.build(), handler));
    }
}
