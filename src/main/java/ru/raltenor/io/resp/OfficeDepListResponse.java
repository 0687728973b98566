/*
 * Response carrying a list of OfficeDeposit entries; it extends ErrorCodeHolder.
 */
package ru.raltenor.io.resp;

import java.util.List;

public class OfficeDepListResponse extends ErrorCodeHolder {
    public static final long serialVersionUID = 1L;
    public List<OfficeDeposit> deposits;
}
