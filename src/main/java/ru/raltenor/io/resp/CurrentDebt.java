/*
 * Current debt state of one account, with every value (sums, dates and flags alike) held as a
 * String, so callers must parse numbers and flags themselves.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class CurrentDebt implements Serializable {
    public static final long serialVersionUID = 1L;

    public String repDate;
    public String debtTot;
    public String availableSum;
    public String holdAmount;
    public String balance;
    public String availableToDate;
    /**
     * This and the other is* fields are strings, not booleans, and this class fixes no set of
     * accepted values.
     */
    public String isMonthOpen;
    public String isRepSuccess;
    public String amntSum;
    public String curr;
    public String isGracePeriodCompleted;
    public String isGraceClosed;
    public String tblPercthisSum;
    public String tblGosposhlina;
    public String tblGosposhlina2;
    public String tblGosposhlina3;
    public String tblOstSsudNodiscount;
    public String tblOstSsudDiscount;
    public String tblComm;
    public String txtGraceSend;
    public String tblRestCred;
    public String accCode;
    public String billDate;
    public String isDebtTotCalced;
    public String isGracePeriodEnded;
    public String minPayRest;
    public String minPaySum;
    public String minPayLastpay;
    public String isMinPayDeposited;
    public String creditRate;
    public String creditRateNextMonth;
    public String graceRest;
    public String graceDate;
    public String creditLimit;
    public String monthContinuousDebt;
}
