/*
 * Serializable wrapper around a single nullable cardId value.
 */
package ru.raltenor.io.resp.pay.doc;

import java.io.Serializable;

public class CardId implements Serializable {
	public static final long serialVersionUID = 1L;
	
	public Long cardId;
}
