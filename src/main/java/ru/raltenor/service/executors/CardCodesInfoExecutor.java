/*
 * Requests card codes information without a token or intent data. The request carries only the
 * device UUID, and executeComposite runs it with a GetCardCodesInfoHandler whose bundle is merged
 * into result.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetCardCodesInfoHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 *
 * Requests card codes information.
 */
public class CardCodesInfoExecutor extends RequestExecutor {

    public CardCodesInfoExecutor(RemoteService service, String token) {
        super(service, token);
    }


    @Override
    public void execute(Bundle result,
                        Executor executor,
                        final String token,
                        Intent intent) throws HandlerException
    {
        RequestBuilder builder = RequestHelper.newGetCardCodesInfo();
        builder.addUuid(getDeviceUUID());

        GetCardCodesInfoHandler handler = new GetCardCodesInfoHandler("ru.raltenor");

        // executeComposite is used here rather than execute, as in CashOnlyExecutor and
        // CardsLimitsExecutor.
        result.putAll(executor.executeComposite(builder.build(), handler));
    }
}
