package ru.raltenor.io.resp.opers;

import java.io.Serializable;

/**
 * Totals for the listed operations. Every amount is a nullable Double, so callers must check for
 * null before unboxing.
 */
public class TransactionListTotal implements Serializable {

	public static final long serialVersionUID = 1L;

	/** Счет */
	public String account;

	/** Доступно до даты */
	public String availableToDate;

	/** Доступно для исп.(код 0098) */
	public Double availableSum;

	/** Доступно для снятия наличных в остальных местах (RUR) */
	public Double cashAmount;

	/** Доступно для снятия наличных в остальных местах (USD) */
	public Double cashAmountUsd;

	/** Доступно для покупок (RUR) */
	public Double purchaseAmount;

	/** Доступно для покупок (USD) */
	public Double purchaseAmountUsd;

	/** Зарезервированные суммы (код 0000) */
	public Double reservedSum;
	
	/** Начальный баланс */
	public Double startBalance;
	
	/** Конечный баланс */
	public Double endBalance;
	
	/** Начальный долг */
	public Double startDebt;

	/** Конечный долг */
	public Double endDebt;

	/** Изменение в транзакциях */
	public Double balance;

	/** Кредитный лимит */
	public Double creditLimit;

	/** Остаток долга */
	public Double debtRemainder;
	


}
