/*
 * ErrorCodeHolder response that carries only an array of DiscountItem.
 */
package ru.raltenor.io.resp;

public class DiscountResponse extends ErrorCodeHolder {
	private static final long serialVersionUID = 1L;

	public DiscountItem[] discounts;
}
