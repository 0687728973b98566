/*
 * Check result whose restCount is read by getErrorString and backIfRestCount0.
 */
package ru.raltenor.io.resp.pay;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;

public class SmsCheck  extends ResponseErrorCodeHolder{
	
	public Integer restCount;
	
	public Integer badCount;

}
