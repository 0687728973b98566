/*
 * Adds a single countryText string to ResponseErrorCodeHolder.
 */
package ru.raltenor.io.resp.pay.westernunion;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;

public class CountryTextResponse extends ResponseErrorCodeHolder {

	public String countryText;
}
