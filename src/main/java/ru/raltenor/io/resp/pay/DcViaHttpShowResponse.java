/*
 * Show response with a challenge and a card number, where code "1" means success.
 */
package ru.raltenor.io.resp.pay;

public class DcViaHttpShowResponse extends BaseShowResponse {

	public String challenge;
	public String cardNum;

}
