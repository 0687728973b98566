/*
 * Response bundling the tax directories as arrays: periods, bases, kbk codes, types and statuses.
 */
package ru.raltenor.io.resp;

public class TaxPaymentsResponse extends ErrorCodeHolder {

	public static final long serialVersionUID                       = 1L;

	public TaxPeriodsItem[] periods;

    public TaxBasisItem[] bases;

    public TaxKbkItem[] kbkCodes;

	public TaxTypesItem[] types;

	public TaxStatusItem[] statuses;

}
