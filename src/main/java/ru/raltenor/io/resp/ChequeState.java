/*
 * Statement state of one account: dates as strings, sums and rates as nullable Doubles, flags as
 * nullable Booleans, plus the list of ChequeDebtElement lines. Every scalar field carries a
 * CursorField name.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;
import java.util.List;

import ru.raltenor.utils.project.ParserUtils;

/**
 * No serialVersionUID, so the JVM derives one from the class shape.
 */
public class ChequeState implements Serializable {

    @ParserUtils.CursorField(fieldName = "acc_code")
    public String accCode;

    @ParserUtils.CursorField(fieldName = "client_label")
    public String clientLabel;

    @ParserUtils.CursorField(fieldName = "credit_limit")
    public Double creditLimit;

    @ParserUtils.CursorField(fieldName = "credit_rate")
    public Double creditRate;

    @ParserUtils.CursorField(fieldName = "currency")
    public String currency;

    @ParserUtils.CursorField(fieldName = "debt_sum")
    public Double debtSum;

    /**
     * The tag text is spelled differently from the Java name. Renaming the field leaves the tag,
     * and so the name CursorField records, unchanged.
     */
    @ParserUtils.CursorField(fieldName = "debt_sum_has_beenc_alculated")
    public Boolean debtSumHasBeenCalculated;

    @ParserUtils.CursorField(fieldName = "end_date")
    public String endDate;

    /**
     * Here too the tag text differs from the field name, and the tag is what CursorField records.
     */
    @ParserUtils.CursorField(fieldName = "grace_pay_conditiont_ext")
    public String gracePayConditionText;

    @ParserUtils.CursorField(fieldName = "grace_period_end_date")
    public String gracePeriodEndDate;

    @ParserUtils.CursorField(fieldName = "grace_period_start_date")
    public String gracePeriodStartDate;

    @ParserUtils.CursorField(fieldName = "minimal_pay_calcdate")
    public String minimalPayCalcDate;

    @ParserUtils.CursorField(fieldName = "minimal_pay_has_been_paid")
    public Boolean minimalPayHasBeenPaid;

    @ParserUtils.CursorField(fieldName = "minimal_pay_max_date")
    public String minimalPayMaxDate;

    @ParserUtils.CursorField(fieldName = "minimal_pay_sum")
    public Double minimalPaySum;

    @ParserUtils.CursorField(fieldName = "paidin_sum")
    public Double paidInSum;

    @ParserUtils.CursorField(fieldName = "start_date")
    public String startDate;

    /**
     * Carries no CursorField tag, unlike every other field in this class.
     */
    public List<ChequeDebtElement> debtElements;
}
