/*
 * Serializable record of one operation: its name, time, performer and description.
 */
package ru.raltenor.io.resp.pay.doc;

import java.io.Serializable;

public class IbDocOper implements Serializable {
	public static final long serialVersionUID = 1L;
	
	public String operation;
	public String time;
	public String operPerformer;
	public String description;
	
	
}
