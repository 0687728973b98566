/*
 * Adds a nullable patternId to the IbInsidePayRub fields.
 */
package ru.raltenor.io.resp.pay.doc;

public class IbInsidePayRubResponse extends IbInsidePayRub {

	public static final long serialVersionUID = 1L;
	
	public Long patternId;
}
