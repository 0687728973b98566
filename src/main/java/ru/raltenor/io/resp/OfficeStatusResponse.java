/*
 * Response carrying an array of OfficeStatusItem states; it extends ErrorCodeHolder.
 */
package ru.raltenor.io.resp;

public class OfficeStatusResponse extends ErrorCodeHolder {
	public OfficeStatusItem[] states;
}
