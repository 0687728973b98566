/*
 * Response carrying a list of AccsAccItem accounts; it extends ResponseErrorCodeHolder.
 */
package ru.raltenor.io.resp;

import java.util.List;

public class PushAccountsResponse extends ResponseErrorCodeHolder {

    public List<AccsAccItem> accountList;

}
