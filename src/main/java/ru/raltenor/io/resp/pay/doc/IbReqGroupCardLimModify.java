package ru.raltenor.io.resp.pay.doc;

import java.util.ArrayList;

/**
 * Запрос на изменение лимита для группы карт
 * 
 */
public class IbReqGroupCardLimModify  extends IbDocStatusHolder {

	/**
	 * Fixed serialization version. No field here has a form annotation.
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * Limit being changed, applied to every card in cards.
	 */
	public Long limitId;
	
	/**
	 * New limit value. It is null when absent.
	 */
	public Double value;
	
	/**
	 * Cards affected. The list may be null or empty when none are sent.
	 */
	public ArrayList<CardId> cards;

	/**
	 * Free-text comment.
	 */
	public String comment;

	
}
