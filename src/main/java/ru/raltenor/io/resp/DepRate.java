/*
 * Serializable rate entry for a deposit offer: currency, term, rate and start sum, each tagged
 * with its source field name for ParserUtils. It also holds the list of term lengths in days.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils;

public class DepRate implements Serializable {

    public static final long serialVersionUID = 1;

    public static final int DEP_10_DAYS = 10;
    public static final int DEP_20_DAYS = 20;
    public static final int DEP_31_DAYS = 31;
    public static final int DEP_91_DAYS = 91;
    public static final int DEP_181_DAYS = 181;
    public static final int DEP_367_DAYS = 367;

    /**
     * Six term lengths in ascending order, from 10 to 367. The period field is a Long, so
     * comparing it with these int values widens them.
     */
    public static final int[] DEP_DAYS = new int[] {DEP_10_DAYS, DEP_20_DAYS, DEP_31_DAYS, DEP_91_DAYS, DEP_181_DAYS, DEP_367_DAYS};

    @ParserUtils.CursorField(fieldName = "currency")
    public String currency;

    @ParserUtils.CursorField(fieldName = "period")
    public Long period;

    @ParserUtils.CursorField(fieldName = "rate")
    public Double rate;

    @ParserUtils.CursorField(fieldName = "startSum")
    public Double startSum;

}
