/*
 * Response carrying an array of IbDocHistoryType entries on top of what ErrorCodeHolder holds.
 */
package ru.raltenor.io.resp.pay.doc.history;

import ru.raltenor.io.resp.ErrorCodeHolder;

public class IbDocHistoryResponse extends ErrorCodeHolder {
	public static final long serialVersionUID = 1L;

	public IbDocHistoryType[] docTypes;

	
}
