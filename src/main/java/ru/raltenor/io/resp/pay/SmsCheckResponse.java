/*
 * Show reply whose code and counters are snake_case Integer fields.
 */
package ru.raltenor.io.resp.pay;

public class SmsCheckResponse extends BaseShowResponse {
	
	public static final long serialVersionUID = 1L;
	public Integer response_code;	
	
	public Integer rest_count;	
	
	public Integer bad_count;

}
