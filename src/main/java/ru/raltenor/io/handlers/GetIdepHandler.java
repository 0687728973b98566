/*
 * Binds IdepResponse to the "GET /me/deps" request through BaseBundleHandler.
 */
package ru.raltenor.io.handlers;

import ru.raltenor.io.resp.IdepResponse;

public class GetIdepHandler extends BaseBundleHandler {

    public GetIdepHandler() {
        super(IdepResponse.class, "GET /me/deps");
    }
}
