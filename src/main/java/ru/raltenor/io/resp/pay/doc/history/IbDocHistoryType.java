/*
 * Serializable pair of a type string and an untyped array of doc objects.
 */
package ru.raltenor.io.resp.pay.doc.history;

import java.io.Serializable;

public class IbDocHistoryType implements Serializable{
	
	public static final long serialVersionUID = 1L;
	
	public String type;
	public Object []doc;
}
