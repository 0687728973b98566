/*
 * Pairs an SMS and a password check. getErrorString tries this pair before the other checks.
 */
package ru.raltenor.io.resp.pay;

import java.io.Serializable;

public class SmsAndPasswordCheck implements Serializable
{
	public static final long serialVersionUID = 1L;
	
	public SmsCheck smsCheck;
	
	public PasswordCheck passwordCheck;
}
