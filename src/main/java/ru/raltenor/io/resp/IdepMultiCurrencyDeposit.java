/*
 * Groups one Deposit per currency (RUR, USD, EUR) with shared top-up settings and totals. It looks
 * up the slot that matches a currency code or a given deposit.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

public class IdepMultiCurrencyDeposit implements Serializable {

    public static final long serialVersionUID = 1;

    public Boolean closed;
    public Boolean conversionEnabled;
    public Long id;
    public Deposit idepEUR;
    public Deposit idepRUR;
    public Deposit idepUSD;
    public Boolean maybeRefuel;
    public String maybeRefuelTill;
    public IdepTotals totals;

    /**
     * Matches the exact upper-case codes; any other code, or null, falls through to null.
     */
    public Deposit getDepositByCurr(String currency) {
        if ("RUR".equals(currency)) {
            return this.idepRUR;
        } else if ("USD".equals(currency)) {
            return this.idepUSD;
        } else if ("EUR".equals(currency)) {
            return this.idepEUR;
        }

        // no deposit for this currency
        return null;
    }

    /**
     * Compares by id against all three slots, so deposit.id and each of idepEUR, idepRUR and
     * idepUSD must be non-null.
     */
    public boolean hasDeposit(Deposit deposit) {
        return deposit.id.equals(this.idepEUR.id) || deposit.id.equals(this.idepRUR.id) || deposit.id.equals(this.idepUSD.id);
    }

}
