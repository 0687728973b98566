/*
 * Serializable holder of one card's details, document and source ids, and a printing flag, with no
 * methods.
 */
package ru.raltenor.io.resp.pay.doc;

import java.io.Serializable;

public class CardRequisitesDoc implements Serializable{
	public Long cardId;
	public Long docId;
	public String pan;
	public String cardholder;
	public String expDate;
	public String cvv;
	public Long srcId;
	public String virt_card_cvv;
	public String docTypeDesc;
	public String securityname;
	public String availableForPrinting;
}
