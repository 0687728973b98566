/*
 * Binds the GET /me/qr.show request to parsing its body as QrShowResponse.
 */
package ru.raltenor.io.handlers;

import ru.raltenor.io.resp.pay.QrShowResponse;

public class GetQrShowHandler extends BaseBundleHandler {

    public GetQrShowHandler() {
        super(QrShowResponse.class, "GET /me/qr.show");
    }

}
