/*
 * Requests limits for a set of cards by id. bindExtra serialises the ids into a JSON string extra
 * with Gson. execute parses that string back into a Long array for the request and runs it through
 * executeComposite with a GetCardLimitsHandler.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.GetCardLimitsHandler;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;
import ru.raltenor.utils.project.ParserUtils;

public class CardsLimitsExecutor extends RequestExecutor{

    public static final String TAG = "CardsLimitsExecutor";

    public static final String EXTRA_IDS = "ids";

    public CardsLimitsExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, Long... ids){
        // JSON keeps the whole array in a single string extra: for ids 5 and 7 the extra holds
        // "[5,7]", which fromJson in execute turns back into {5, 7}.
        intent.putExtra(EXTRA_IDS, ParserUtils.newGson().toJson(ids));
    }

    @Override
    public void execute(Bundle result, Executor executor, String token, Intent intent) throws HandlerException {
        RequestBuilder builder = RequestHelper.newGetCardsLimits(token, ParserUtils.newGson().fromJson(intent.getStringExtra(EXTRA_IDS), Long[].class));
        builder.addUuid(getDeviceUUID());

        GetCardLimitsHandler handler = new GetCardLimitsHandler("ru.raltenor");
        result.putAll(executor.executeComposite(builder.build(), handler));
    }
}
