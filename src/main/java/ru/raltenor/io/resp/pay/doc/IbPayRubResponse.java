package ru.raltenor.io.resp.pay.doc;

/**
 * Рублевый платеж (ответ)
 * 
 */
public class IbPayRubResponse extends IbPayRub {

	/**
	 * Fixed serialization version. patternId is the only field added to the IbPayRub data.
	 */
	public static final long serialVersionUID = 1L;
	
	/** Id шаблона */
	public Long patternId;
	
}
