/*
 * Binds the GET /me/scretch.show request to parsing its body as ScratchShowResponse.
 */
package ru.raltenor.io.handlers;

import ru.raltenor.io.resp.pay.ScratchShowResponse;

public class GetScretchShowHandler extends BaseBundleHandler {

    public GetScretchShowHandler() {
        super(ScratchShowResponse.class, "GET /me/scretch.show");
    }

}
