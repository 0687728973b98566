/*
 * Base for document types that holds their status strings. isCompleted and isRejectedInBank
 * compare docStatus case-insensitively, and isProcessed is true for either. docStatus must be
 * non-null, or all three methods throw NullPointerException.
 */
package ru.raltenor.io.resp.pay.doc;

import java.io.Serializable;

public class IbDocStatusHolder implements Serializable{

	public static final long serialVersionUID = 1L;
	
	public String docStatus;
	public String docStatusDesc;
	public String availableForPrinting; //"Y", "N" или null - неизвестно
	public final boolean isCompleted(){
		return docStatus.equalsIgnoreCase("completed");
	}
	public final boolean isRejectedInBank(){
		return docStatus.equalsIgnoreCase("rejected_in_bank");
	}
	public boolean isProcessed(){
		return isCompleted() || isRejectedInBank();
	}

}
