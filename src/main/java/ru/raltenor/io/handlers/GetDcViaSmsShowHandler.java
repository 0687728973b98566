/*
 * Binds DcViaSmsShowResponse to the "GET /me/dc_via_sms.show" request through BaseBundleHandler.
 */
package ru.raltenor.io.handlers;

import ru.raltenor.io.resp.pay.DcViaSmsShowResponse;

public class GetDcViaSmsShowHandler extends BaseBundleHandler {
    public GetDcViaSmsShowHandler() {
        super(DcViaSmsShowResponse.class, "GET /me/dc_via_sms.show");
    }
}
