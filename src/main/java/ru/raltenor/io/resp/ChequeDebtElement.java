/*
 * One debt line: start, charge, repayment and end sums as nullable Doubles, with a description and
 * account code, each tagged with a CursorField name.
 */
package ru.raltenor.io.resp;

import ru.raltenor.utils.project.ParserUtils;

/**
 * Declares no serialVersionUID, so the JVM computes one from the class shape.
 */
public class ChequeDebtElement implements java.io.Serializable {

    @ParserUtils.CursorField(fieldName = "charge_sum")
    public Double chargeSum;

    @ParserUtils.CursorField(fieldName = "description")
    public String description;

    @ParserUtils.CursorField(fieldName = "end_sum")
    public Double endSum;

    @ParserUtils.CursorField(fieldName = "repayment_sum")
    public Double repaymentSum;

    @ParserUtils.CursorField(fieldName = "start_sum")
    public Double startSum;

    @ParserUtils.CursorField(fieldName = "acc_code")
    public String accCode;
}
