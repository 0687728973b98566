/*
 * Response carrying an array of discounts plus inherited error fields.
 */
package ru.raltenor.discounts.io.resp;

public class DiscountResponse extends ErrorCodeHolder {
	public static final long serialVersionUID = 1L;
	public DiscountItem[] discounts;
	
}
