/*
 * Logout reply that adds a string response_code to what ErrorCodeHolder provides.
 */
package ru.raltenor.io.resp.pay;

import ru.raltenor.io.resp.ErrorCodeHolder;

public class LogoutResponse extends ErrorCodeHolder {
	
	public static final long serialVersionUID = 1L;
	
	public String response_code;

}
