/*
 * Response carrying a list of IncomeCode entries; it extends ErrorCodeHolder.
 */
package ru.raltenor.io.resp;

import java.util.ArrayList;

public class IncomeCodesResponse extends ErrorCodeHolder{
	public ArrayList<IncomeCode> incomeCodes;
}
