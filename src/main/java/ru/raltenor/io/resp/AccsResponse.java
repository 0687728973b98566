package ru.raltenor.io.resp;

/**
 * Reply carrying an error code and a list of accounts, each paired with its cards.
 */
public class AccsResponse extends ErrorCodeHolder {

	public static final long serialVersionUID = 1L;
	public AccsAccCardsItem[] accounts;
}
