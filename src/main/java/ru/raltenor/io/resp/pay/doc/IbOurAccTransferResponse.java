package ru.raltenor.io.resp.pay.doc;

/**
 * Перевод между своими счетами (вся информация) 
 * 
 */
public class IbOurAccTransferResponse extends IbOurAccTransfer {

	/**
	 * Declares its own serialization version while adding no fields. The response has the same
	 * shape as IbOurAccTransfer.
	 */
	public static final long serialVersionUID = 1L;

	
	
}
