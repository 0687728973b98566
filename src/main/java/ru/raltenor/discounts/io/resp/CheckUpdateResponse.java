package ru.raltenor.discounts.io.resp;

/**
 * Answer of the discounts update check: whether newer data exists and its size in bytes.
 */
public class CheckUpdateResponse extends ErrorCodeHolder {
	public static final long serialVersionUID = 1L;

	public Boolean checkResult;
	public Long updateSize;
}
