/*
 * Binds the GET /me/sms.show request to parsing its body as SmsShowResponse.
 */
package ru.raltenor.io.handlers;

import ru.raltenor.io.resp.pay.SmsShowResponse;

public class GetSmsShowHandler extends BaseBundleHandler {

    public GetSmsShowHandler() {
        super(SmsShowResponse.class, "GET /me/sms.show");
    }

}
