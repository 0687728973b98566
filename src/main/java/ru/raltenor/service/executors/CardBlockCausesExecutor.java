/*
 * Fetches the list of possible card block causes with no token and no intent data. Only the device
 * UUID is added, and the GetCardBlockCausesHandler's bundle is merged into result.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetCardBlockCausesHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 *
 * Request to get collection of possible card block causes.
 */
public class CardBlockCausesExecutor extends RequestExecutor {

    public CardBlockCausesExecutor(RemoteService service, String token) {
        super(service, token);
    }

    @Override
    public void execute(Bundle result, Executor executor,  final String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newGetCardBlockCauses();
        builder.addUuid(getDeviceUUID());

        // Unlike most handlers in this package, this one takes no constructor argument, and it
        // runs through execute, not executeComposite.
        GetCardBlockCausesHandler handler = new GetCardBlockCausesHandler();

        result.putAll(executor.execute(builder.build(), handler));
    }
}
