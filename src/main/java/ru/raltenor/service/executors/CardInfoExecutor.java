/*
 * Looks up card information by card number. bindExtra stores the number, and execute decides from
 * its content whether it is masked. It builds the request from the token, the number and that
 * flag, then merges the CardInfoResponse bundle from a BaseBundleHandler into result.
 */
package ru.raltenor.service.executors;

import android.content.Intent;
import android.os.Bundle;

import ru.raltenor.io.Executor;
import ru.raltenor.io.HandlerException;
import ru.raltenor.io.handlers.BaseBundleHandler;
import ru.raltenor.io.resp.CardInfoResponse;
import ru.raltenor.service.RemoteService;
import ru.raltenor.service.RequestBuilder;
import ru.raltenor.service.RequestHelper;

/**
 * get card info by card number
 */
public class CardInfoExecutor extends RequestExecutor {

    public static final String TAG = "CardInfoExecutor";
    // card_number
    public static final String EXTRA_CARD_NUMBER = "card_number";

    public CardInfoExecutor(RemoteService service, String token) {
        super(service, token);
    }

    public static void bindExtra(Intent intent, String card_number){

        intent.putExtra(EXTRA_CARD_NUMBER, card_number);
    }

    @Override
    public void execute(Bundle result,
                        Executor executor,
                        final String token,
                        Intent intent) throws HandlerException
    {
        // Precondition: the extra is set, since contains is called on the value directly.
        String cardNumber = intent.getStringExtra(EXTRA_CARD_NUMBER);
        boolean mask = false;
        // Any asterisk marks the number as masked: "1111****2222" gives mask true, and "11112222"
        // gives false.
        if (cardNumber.contains("*")){
            mask = true;
        }
        RequestBuilder builder = RequestHelper.newGetCardInfo(token, cardNumber, mask);
        builder.addUuid(getDeviceUUID());

        BaseBundleHandler handler = new BaseBundleHandler(CardInfoResponse.class, "GET /me/card_info");

        result.putAll(executor.execute(builder.build(), handler));

    }

}
