/*
 * Serializable group of four nullable Double totals: initial, current, paid and percent amounts.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class IdepTotals implements Serializable {

	public static final long serialVersionUID = 1L;

	public Double initAmount;
	public Double currentAmount;
	public Double paidAmount;
	public Double percentAmount;
}
