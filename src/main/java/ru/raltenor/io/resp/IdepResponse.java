/*
 * Error-carrying response with idep accounts and multi-currency deposits, which can find the group
 * that holds a given deposit.
 */
package ru.raltenor.io.resp;

public class IdepResponse extends ErrorCodeHolder {

    public static final long serialVersionUID = 1;

    public IdepAccount[] idepAccounts;

    public IdepMultiCurrencyDeposit[] multiCurrencyDeposits;

    /**
     * Scans in array order and returns the first group whose hasDeposit is true; a null array or
     * no match gives null.
     */
    public IdepMultiCurrencyDeposit getMultiCurrencyDepositByDeposit(Deposit deposit) {
        if (this.multiCurrencyDeposits == null) {
            return null;
        }
        for (IdepMultiCurrencyDeposit dep : this.multiCurrencyDeposits) {
            if (dep.hasDeposit(deposit)) {
                return dep;
            }
        }

        // if we came here we haven't multicurrency dep for this dep
        return null;
    }

}
