package ru.raltenor.io.resp.pay.doc;

/**
 * Перевод в пользу поставщика услуг: типовая оплата (ответ)
 * 
 */
public class IbTypePayResponse extends IbTypePay {

	/**
	 * Fixed serialization version. patternId is the only field added to IbTypePay.
	 */
	public static final long serialVersionUID = 1L;

	/** Id шаблона */
	public Long patternId;
	

	
}
