/*
 * Feature toggle row: a feature name plus a deny flag read from two source fields, one as a
 * Boolean and one as an Integer, each mapped through a CursorField tag.
 */
package ru.raltenor.io.resp;

import java.io.Serializable;

import ru.raltenor.utils.project.ParserUtils;

public class FeatureToggleItem implements Serializable {

    public static final long serialVersionUID = 1L;

    @ParserUtils.CursorField(fieldName = "feature_name")
    public String featureName;

    @ParserUtils.CursorField(fieldName = "is_feature_deny")
    public Boolean isFeatureDeny;

    @ParserUtils.CursorField(fieldName = "feature_deny")
    public Integer featureDeny;

}
