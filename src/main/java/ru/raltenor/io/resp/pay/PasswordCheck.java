/*
 * Check result whose restCount picks the plural password message in getErrorString.
 */
package ru.raltenor.io.resp.pay;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;

public class PasswordCheck  extends ResponseErrorCodeHolder{
	
	public Integer restCount;
}
