/*
 * Groups several single-column filters under one shared message; Arrays.asList wraps the varargs
 * array, so the list has a fixed size.
 */
package ru.raltenor.ux.ib.pay;

import java.util.Arrays;
import java.util.List;

public class AccountChooseAndGroupAdditionalFilter {

    public List<AccountChooseAdditionalFilter> filters;

    public String filteredMessage;

    public AccountChooseAndGroupAdditionalFilter(String filteredMessage, AccountChooseAdditionalFilter... filters) {
        this.filteredMessage = filteredMessage;
        this.filters = Arrays.asList(filters);
    }

}
