/*
 * Serializable holder for one account's balance details, with amounts and dates kept as strings
 * and credit and accType held as nullable wrappers.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class AccDetails implements Serializable {

	public static final long serialVersionUID = 1L;

	public String availableSum;
	public String availableToDate;
	public String debtRemainder;
	public String minPaymentDate;
	public String minPaymentAmount;
	public String monthContinuousDebt;
	public String creditLimit;
	public String balance;
	public String currency;
	public String reservedSum;
	public String currNoDiscntRate;
	public Boolean credit;
	public String account;
	public Integer accType;
}
