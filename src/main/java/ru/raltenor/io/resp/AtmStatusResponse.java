package ru.raltenor.io.resp;

/**
 * Reply carrying an error code and status entries for several ATMs.
 */
public class AtmStatusResponse extends ErrorCodeHolder {

	public AtmStatusItem[] states;
}
