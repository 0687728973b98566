/*
 * Serializable card-to-card transfer document. Only debAccCode, credAccCode and amount are
 * FormField-tagged, at orders 1 to 3. Card info, card ids, currencies, status strings and the
 * debit card's validity year and month are plain fields. It does not extend IbDocStatusHolder, so
 * its docStatus has no isCompleted or isProcessed helpers.
 */
package ru.raltenor.io.resp.pay.doc;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.io.resp.CardInfo;
import ru.raltenor.ui.FormWidget.FormWidget.FormField;

public class IbCard2Card implements Serializable {

	public static final long serialVersionUID = 1L;

	@FormField(nameId = R.string.spisanie, nameOrder = 1)
	public String debAccCode;

	@FormField(nameId = R.string.zachislenie, nameOrder = 2)
	public String credAccCode;

	@FormField(nameId = R.string.summa, nameOrder = 3)
	public Double amount;

	public String docTypeDesc;
	public String docDatBnk;
	public String amountCurr;
	public String debAccCurr;
	public String credAccCurr;
	public String cardDeb;
	public String cardCred;
	public CardInfo credCardInfo;
	public CardInfo debCardInfo;
	public Long debCardId;
	public Long credCardId;
	public Long docId;
	public String docStatusDesc;
	public String docStatus;
	public String docType;
	public Long srcId;
	public String srcType;
	public String cardDebValidThruYear;
	public String cardDebValidThruMonth;

}
