/*
 * Response holding a list of CashOnly records, not CashOnlyAccount ones.
 */
package ru.raltenor.io.resp;

import java.util.List;

public class CashOnlyAccountsResponse extends ErrorCodeHolder {
    public List<CashOnly> accounts;
}
