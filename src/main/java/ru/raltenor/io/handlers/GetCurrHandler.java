/*
 * Binds CurrencyResponse to the "GET /curr" request through BaseBundleHandler.
 */
package ru.raltenor.io.handlers;

import ru.raltenor.io.resp.CurrencyResponse;

public class GetCurrHandler extends BaseBundleHandler {


    public GetCurrHandler() {
        super(CurrencyResponse.class, "GET /curr");
    }
}
