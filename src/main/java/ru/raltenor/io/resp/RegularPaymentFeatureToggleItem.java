/*
 * Row read from a cursor by ParserUtils, mapping the feature_cat_* columns to a category id, its
 * status string and a reason.
 */
package ru.raltenor.io.resp;

import ru.raltenor.utils.project.ParserUtils;

public class RegularPaymentFeatureToggleItem {
    public static final long serialVersionUID = 1L;

    @ParserUtils.CursorField(fieldName = "feature_cat_id")
    public Long catId;

    @ParserUtils.CursorField(fieldName = "feature_cat_status")
    public String catStatus;

    @ParserUtils.CursorField(fieldName = "feature_cat_reason")
    public String reason;
}
