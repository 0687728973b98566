/*
 * Adds a nullable multId to the IbDocStatusHolder status fields.
 */
package ru.raltenor.io.resp.pay.doc;

public class IbCancelMdep extends IbDocStatusHolder {
	public static final long serialVersionUID = 1L;

	public Long multId;
}
