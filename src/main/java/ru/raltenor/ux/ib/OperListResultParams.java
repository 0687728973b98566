/*
 * Holds the account, period, currency and server totals that a statement result screen displays,
 * and turns the TransactionListTotal figures into display strings. Each balance adds a balance
 * field to the matching debt field. The formatted balances use the absolute value and append the
 * currency name from RaltenorContract.Curr. The has* methods check for null before the amount
 * getters are used, because those getters read transactionListTotal without any check.
 */
package ru.raltenor.ux.ib;

import android.content.Context;

import ru.raltenor.io.resp.opers.TransactionListTotal;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.AmountUtils;
import ru.raltenor.utils.project.DateUtils;

public class OperListResultParams {

	public String accountNumber;
	public String cardId;
	/**
	 * Period bounds in dd.MM.yyyy, as produced by formatStartDate and formatEndDate in
	 * OperListSelectDateFragment.
	 */
	public String startDate;
	public String endDate;
	public String curr;

	public TransactionListTotal transactionListTotal;
	public String title;

	public int isAccCredit;
	/**
	 * Non-zero gives a single-page result screen with the pager indicator hidden
	 * (OperListResultFragment).
	 */
	public int accountType;

	public String getCurr() {
		return curr;
	}
	
	public String getCurrName(Context context) {
		return RaltenorContract.Curr.getCurrName(context, curr);
	}
	
	public String getEndDate() {
		return endDate;
	}

	public double getOperListEndBalance() {
		// For example, an endBalance of 1500.0 and an endDebt of -200.0 give 1300.0.
		double endBalance = transactionListTotal.endBalance + transactionListTotal.endDebt;
		return endBalance;
	}

	public String getOperListEndBalanceFormated(Context context) {
		// Math.abs drops the sign, so -1300.0 and 1300.0 format the same. A space and the currency
		// name follow the number.
		String endBalance = AmountUtils.cleanNumberDouble(context, Math.abs(getOperListEndBalance()));

		return endBalance + " " + getCurrName(context);
	}

	public double getOperListStartBalance() {
		double startBalance = transactionListTotal.startBalance + transactionListTotal.startDebt;
		return startBalance;
	}

	public String getOperListStartBalanceFormated(Context context) {
		String startBalance = AmountUtils.cleanNumberDouble(context, Math.abs(getOperListStartBalance()));

		return startBalance + " " + getCurrName(context);
	}

	public String getAvailableSum(Context context) {
		String sum = AmountUtils.cleanNumberDouble(context, transactionListTotal.availableSum);

		return sum;
	}

	public String getPurchasedAmountFromated(Context context) {
		String purchaseAmount = AmountUtils.cleanNumberDouble(context, transactionListTotal.purchaseAmount);

		return purchaseAmount + " " + getCurrName(context);
	}

	public String getCashAmountFromated(Context context) {
		String cashAmount = AmountUtils.cleanNumberDouble(context, transactionListTotal.cashAmount);

		return cashAmount + " " + getCurrName(context);
	}

	public String getCreditLimit(Context context) {
		String creditLimit = AmountUtils.cleanNumberDouble(context, transactionListTotal.creditLimit);

		return creditLimit;
	}

	public String getAvailableDate() {
		return DateUtils.convert(transactionListTotal.availableToDate, "dd.MM.yyyy HH:mm:ss");
	}

	public String getStartDate() {
		return startDate;
	}

	public boolean hasAvailableSum() {
		// Returns false when there are no totals; otherwise true only when availableSum is
		// non-null. Check it before calling getAvailableSum.
		return (!hasTransactionListTotal()) ? (false) : (transactionListTotal.availableSum != null);
	}

	public boolean hasCashAmount() {
		return (!hasTransactionListTotal()) ? (false) : (transactionListTotal.cashAmount != null);
	}

	public boolean hasPurchaseAmount() {
		return (!hasTransactionListTotal()) ? (false) : (transactionListTotal.purchaseAmount != null);
	}

	public boolean hasTransactionListTotal() {
		return transactionListTotal != null;
	}

	public boolean isCreditCard() {

		// Only the value 1 counts as credit; 0, 2 or any other value do not.
		return 1 == isAccCredit;
	}
}
