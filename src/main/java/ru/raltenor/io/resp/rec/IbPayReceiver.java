/*
 * Describes one payment receiver: label, minimum and maximum sum, a reduced flag, status with
 * description, commission value, type and currency kept as raw strings, sort number, and active
 * and deleted flags.
 */
package ru.raltenor.io.resp.rec;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils;

public class IbPayReceiver
        implements Serializable {
    public static final long serialVersionUID = 1L;

    @ParserUtils.CursorField(fieldName = "rec_id")
    public Long id;

    @ParserUtils.CursorField(fieldName = "label")
    public String label;
    @ParserUtils.CursorField(fieldName = "min_sum")
    public Double minSum;
    /**
     * The column name here is spelled "max_summ", unlike "min_sum" above; any mapping must use it
     * exactly as written.
     */
    @ParserUtils.CursorField(fieldName = "max_summ")
    public Double maxSum;
    @ParserUtils.CursorField(fieldName = "is_lgot")
    public Boolean reduced;

    @ParserUtils.CursorField(fieldName = "status")
    public Integer status;

    @ParserUtils.CursorField(fieldName = "status_desc")
    public String statusDesc;

    /**
     * Commission value, type and currency stay as strings, and nothing in this class parses them
     * into numbers or into CommType.
     */
    @ParserUtils.CursorField(fieldName = "comm_value")
    public String commValue;
    @ParserUtils.CursorField(fieldName = "comm_type")
    public String commType;
    @ParserUtils.CursorField(fieldName = "comm_curr")
    public String commCurr;
    @ParserUtils.CursorField(fieldName = "sort_num")
    public Long sortNum;

    /**
     * Признак активности
     */
    @ParserUtils.CursorField(fieldName = "is_active")
    public Boolean active;

    public Boolean deleted;

    /**
     * The constants are lowercase, so CommType.valueOf("pct") matches a raw lowercase string
     * directly, while "PCT" throws IllegalArgumentException.
     */
    public enum CommType {
        fix, pct
        ;
    }
}
