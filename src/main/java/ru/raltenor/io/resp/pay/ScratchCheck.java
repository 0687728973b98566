/*
 * Check result whose restCount feeds the scretchCheck branch of getErrorString.
 */
package ru.raltenor.io.resp.pay;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;

public class ScratchCheck extends ResponseErrorCodeHolder
{

	public Integer restCount;

	public String cardNum;
	
	public Integer badCount;
	
	public Integer numPas;
}
