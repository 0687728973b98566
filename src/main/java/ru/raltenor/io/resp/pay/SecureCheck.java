/*
 * Per-method check results. DocSendResponse.getErrorString reads them only when errorExist is TRUE
 * and uses the first failed one.
 */
package ru.raltenor.io.resp.pay;

import java.io.Serializable;

public class SecureCheck implements Serializable
{
	public static final long serialVersionUID = 1L;
	
	public Boolean errorExist;
	
	public SmsAndPasswordCheck smsAndPasswordCheck;
	
	public SmsCheck smsCheck;
	
	public ScratchCheck scretchCheck;
	
	public OtpCheck otpCheck;
	
	public DcCheck dcCheck;
	
	public QrCheck qrCheck;
}
