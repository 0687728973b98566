/*
 * One card type's discount range, with boxed Double bounds that stay null when unset.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class DiscountCardTypeItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public Long cardTypeId;

	public Double maxDiscount;

	public Double minDiscount;
}
