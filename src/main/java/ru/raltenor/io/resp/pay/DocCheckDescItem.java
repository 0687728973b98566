/*
 * Describes one finding from a document check: its message, type, offending item and priority.
 */
package ru.raltenor.io.resp.pay;

import android.text.TextUtils;

import java.io.Serializable;

public class DocCheckDescItem implements Serializable {

	public static final long serialVersionUID = 1L;

	public String errorMessage;
	
	public String type; 

	public String badItem;
	
	public Integer priority;
	
	/**
	 * Counts an item as absent when it is null or its badItem is null or empty, even if
	 * errorMessage is set.
	 */
	public static boolean isNull(DocCheckDescItem docCheckDescItem){
		if(docCheckDescItem == null) {
			return true;
		}
		if(TextUtils.isEmpty(docCheckDescItem.badItem)) {
			return true;
		} else {
			return false;
		}
	}
}
