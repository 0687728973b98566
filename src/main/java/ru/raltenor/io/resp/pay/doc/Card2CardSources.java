/*
 * Pairs two SelectSourceValue choices, one for credit and one for debit.
 */
package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.ux.ib.pay.opers.card2card.SelectSourceValue;

public class Card2CardSources {

	public SelectSourceValue sourceValueCredit;
	public SelectSourceValue sourceValueDebit;

}
