/*
 * Adds a nullable idepId to the IbDocStatusHolder status fields.
 */
package ru.raltenor.io.resp.pay.doc;

public class IbCancelIdep extends IbDocStatusHolder {
	public static final long serialVersionUID = 1L;
	
	
	public Long idepId;
}
