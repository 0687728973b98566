/*
 * Binds DcViaHttpShowResponse to the "GET /me/dc_via_http.show" request through BaseBundleHandler.
 */
package ru.raltenor.io.handlers;

import ru.raltenor.io.resp.pay.DcViaHttpShowResponse;

public class GetDcViaHttpShowHandler extends BaseBundleHandler {
    public GetDcViaHttpShowHandler() {
        super(DcViaHttpShowResponse.class, "GET /me/dc_via_http.show");
    }
}
