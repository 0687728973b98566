/*
 * Extends IbDocStatusHolder with one field, a nullable Long reqDocId.
 */
package ru.raltenor.io.resp.pay.doc;

public class MtcnRequest extends IbDocStatusHolder {
	public Long reqDocId;
}
