/*
 * Extends the IbCard2Card transfer fields with a nullable patternId.
 */
package ru.raltenor.io.resp.pay.doc;

public class Card2CardResponse extends IbCard2Card {
	public static final long serialVersionUID = 1L;

	public Long patternId;
		
	
}
