package ru.raltenor.io.resp;

/**
 * Reply carrying an error code and an accounts field holding an Idep array.
 */
public class AccIdepResponse extends ErrorCodeHolder {

	public static final long serialVersionUID = 1L;
	public Idep[] accounts;
}
