package ru.raltenor.io.resp;

/**
 * Reply carrying an error code and an array of AccDetails balance entries.
 */
public class AccDetailsResponse extends ErrorCodeHolder {

	public static final long serialVersionUID = 1L;
	public AccDetails[] accBalanceDetails;
}
