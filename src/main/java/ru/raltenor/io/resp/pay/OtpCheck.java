/*
 * Check result whose restCount feeds the OTP branch of DocSendResponse.getErrorString.
 */
package ru.raltenor.io.resp.pay;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;

public class OtpCheck extends ResponseErrorCodeHolder
{
	public Integer restCount;

	public String cardCode;
	
	public Integer badCount;
}
