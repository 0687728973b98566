/*
 * Show reply adding integer restCount, badCount and a cardCode to BaseShowResponse.
 */
package ru.raltenor.io.resp.pay;

public class OtpShowResponse extends BaseShowResponse {
	
	public Integer restCount;

	public String cardCode;
	
	public Integer badCount;
	
}
