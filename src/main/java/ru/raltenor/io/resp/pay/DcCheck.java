/*
 * Response carrying a card number and an error message alongside the inherited response code.
 */
package ru.raltenor.io.resp.pay;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;

public class DcCheck extends ResponseErrorCodeHolder {

	public String cardNum; 
	public String errMsg;

}
