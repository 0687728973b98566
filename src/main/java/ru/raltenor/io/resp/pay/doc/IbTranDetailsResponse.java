package ru.raltenor.io.resp.pay.doc;

import ru.raltenor.io.resp.ErrorCodeHolder;

/**
 * Все, что известно о платежном поручении (транзакции) 
 */
public class IbTranDetailsResponse extends ErrorCodeHolder {

	/**
	 * Fixed serialization version.
	 */
	public static final long serialVersionUID = 1L;

	/** Список операций */
	public IbDocOper[] docOpers;
	
	/** Типизированные документы в виде Object */
	public Object doc;
	
}
