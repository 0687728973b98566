/*
 * One card type's discount range, the element type of the arrays createCardTypeItems builds.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

public class DiscountCardTypeItem implements Serializable {
	public static final long serialVersionUID = 1L;

	public Long cardTypeId;
	public Double minDiscount;
	public Double maxDiscount;

}
