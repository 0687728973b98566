/*
 * Serializable deposit record that carries the same core data as Deposit without any form
 * annotations or flags: accounts, amounts with their RUR equivalents, dates, interest sums, term,
 * rate and type.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class Idep implements Serializable {

    /**
     * serialVersionUID
     */
    public static final long serialVersionUID = 1L;

    public String accDep;

    public String accPrc;

    public String accRest;

    public Double amount;

    public Double amountInRUR;

    public String contractNumber;

    public String currency;

    public String dateClose;

    public String dateOpen;

    public String dateProlong;

    public Long id;

    public Double initAmount;

    public Double initAmountInRUR;

    public Boolean maybeRefuel;

    public String maybeRefuelTill;

    public Double paidPercentAmount;

    public Double paidPercentAmountInRUR;

    public Double percentAmount;

    public Double percentAmountInRUR;

    public Integer period;

    public Double rate;

    public Integer typeId;

}
