package ru.raltenor.io.resp.pay;

/**
 * Scratch prompt data: the card and the position to enter.
 */
public class ScratchShowResponse extends BaseShowResponse {
	public String cardNum;

	public String numPas;
	/* End of Fields */
}
