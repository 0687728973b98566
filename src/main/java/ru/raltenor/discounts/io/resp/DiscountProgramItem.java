/*
 * Discount program record with id, name and deleted flag, and no column annotations.
 */
package ru.raltenor.discounts.io.resp;

import java.io.Serializable;

public class DiscountProgramItem implements Serializable {
	public static final long serialVersionUID = 1L;

	public Long id;
	public Boolean deleted;

	public String name;

}
