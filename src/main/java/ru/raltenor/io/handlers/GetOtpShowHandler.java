/*
 * Passes the OtpShowResponse type and the "GET /me/otp.show" label to BaseBundleHandler.
 */
package ru.raltenor.io.handlers;

import ru.raltenor.io.resp.pay.OtpShowResponse;

public class GetOtpShowHandler extends BaseBundleHandler {

	public GetOtpShowHandler() {
		super(OtpShowResponse.class, "GET /me/otp.show");
	}

}
