/*
 * Deposit type description: feature flags, a name and an id, each tagged with its source field
 * name for ParserUtils, plus the nested rates.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils;

public class DepType implements Serializable {

    public static final long serialVersionUID = 1;

    @ParserUtils.CursorField(fieldName = "credit")
    public Boolean credit;

    @ParserUtils.CursorField(fieldName = "debit")
    public Boolean debit;

    @ParserUtils.CursorField(fieldName = "fixed")
    public Boolean fixed;

    @ParserUtils.CursorField(fieldName = "multiCurrency")
    public Boolean multiCurrency;

    @ParserUtils.CursorField(fieldName = "percentAtTheEnd")
    public Boolean percentAtTheEnd;

    @ParserUtils.CursorField(fieldName = "prolongational")
    public Boolean prolongational;

    /**
     * This is the only instance field here without a CursorField tag.
     */
    public DepRate[] rates;

    @ParserUtils.CursorField(fieldName = "typeDesc")
    public String typeDesc;

    @ParserUtils.CursorField(fieldName = "typeId")
    public Long typeId;

}
