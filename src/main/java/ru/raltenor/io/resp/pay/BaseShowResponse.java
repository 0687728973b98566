/*
 * Turns the inherited string responseCode into a result: "1" is success and "0" is failure, while
 * any other value, null included, is neither.
 */
package ru.raltenor.io.resp.pay;

import ru.raltenor.io.resp.ResponseErrorCodeHolder;

/**
 * Базовый класс для наследования класс-результатов запроса /NS/PAY_CARD_SHOW
 *
 */
public class BaseShowResponse extends ResponseErrorCodeHolder {

	public static final String CONST_SHOW_FAILURE_CODE = "0";
	public static final String CONST_SHOW_SUCCESS_CODE = "1";

	@Override
	public boolean isResponseCodeFail() {
		// Calling equals on the constant means a null responseCode gives false instead of
		// throwing.
		return CONST_SHOW_FAILURE_CODE.equals(responseCode);
	}

	@Override
	public boolean isResponseCodeSuccess() {
		return CONST_SHOW_SUCCESS_CODE.equals(responseCode);
	}

}
