/*
 * Holds the layout settings a form widget reads when building name/value rows: which layout to
 * inflate, which child view ids hold the name and value, delimiter resources, orientation, layout
 * kind and column count. Fields start with simple defaults, createDefaultParams fills them from
 * app resources, and the copy constructor lets subclasses start from an existing configuration
 * before adding their own settings. setOrientationToLinearLayout turns the stored orientation into
 * the matching LinearLayout constant.
 */
package ru.raltenor.ui.FormWidget;

import android.widget.LinearLayout;

import ru.raltenor.R;

public class Params {
    /**
     * Nullable view id of the delimiter; needDelimiter is the separate on/off switch, and
     * setDelimiterId(Integer, boolean) sets both together.
     */
    public Integer delimiterId;
    public int nameId;
    public int valueId;
    public boolean needDelimiter = true;
    public int nameValueLayoutId;
    public Orientation orientation = Orientation.VERTICAL;
    public LayoutType layoutType = LayoutType.LINEAR;
    public boolean tablet = false;
    /**
     * In the defaults this holds a layout resource, unlike delimiterId, which holds a view id.
     */
    public Integer rowDelimiterId = null;
    public boolean nullAccepted = true;
    public Integer numberOfColumns = 3;

    public Params() {}

    /**
     * Builds a fully populated configuration from app resources; the subclasses' factories start
     * from its result.
     */
    public static Params createDefaultParams() {
        Params newParams = new Params();
        newParams.setNameValueLayoutId(R.layout.list_namevalue);
        newParams.setNameId(R.id.text1);
        newParams.setValueId(R.id.text2);
        newParams.setDelimiterId(R.id.delimeter1, true);
        newParams.setOrientation(Orientation.VERTICAL);
        newParams.setLayoutType(LayoutType.LINEAR);
        newParams.setRowDelimiterId(R.layout.delimiter_horizontal);
        newParams.setNullAccepted(true);
        newParams.setNumberOfColumns(3);
        return newParams;
    }

    public Integer getDelimiterId() {
        return delimiterId;
    }

    public LayoutType getLayoutType() {
        return layoutType;
    }

    public int getNameId() {
        return nameId;
    }

    public int getNameValueLayoutId() {
        return nameValueLayoutId;
    }

    public Integer getNumberOfColumns() {
        return numberOfColumns;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public Integer getRowDelimiterId() {
        return rowDelimiterId;
    }

    public int getValueId() {
        return valueId;
    }

    public boolean isNeedDelimiter() {
        return needDelimiter;
    }

    public boolean isNullAccepted() {
        return nullAccepted;
    }

    public boolean isTablet() {
        return tablet;
    }

    public void setDelimiterId(Integer delimiterId) {
        this.delimiterId = delimiterId;
    }

    public void setLayoutType(LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public void setNameValueLayoutId(int nameValueLayoutId) {
        this.nameValueLayoutId = nameValueLayoutId;
    }

    public void setNeedDelimiter(boolean needDelimiter) {
        this.needDelimiter = needDelimiter;
    }

    public void setNullAccepted(boolean nullAccepted) {
        this.nullAccepted = nullAccepted;
    }

    public void setNumberOfColumns(Integer numberOfColumns) {
        this.numberOfColumns = numberOfColumns;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    /**
     * Throws NullPointerException if orientation is null, as switching on a null enum does; the
     * default branch is reached only by a constant other than the two listed.
     */
    public void setOrientationToLinearLayout(LinearLayout layout) {
        switch (getOrientation()) {
            case HORIZONTAL:
                layout.setOrientation(LinearLayout.HORIZONTAL);
                break;
            case VERTICAL:
                layout.setOrientation(LinearLayout.VERTICAL);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public void setRowDelimiterId(Integer rowDelimiterId) {
        this.rowDelimiterId = rowDelimiterId;
    }

    public void setTablet(boolean tablet) {
        this.tablet = tablet;
    }

    public void setValueId(int valueId) {
        this.valueId = valueId;
    }

    public enum LayoutType {
        RIBBON, LINEAR, GRID;
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL;
    }

    public void setDelimiterId(Integer delimiterId, boolean needDelimiter) {
        setDelimiterId(delimiterId);
        setNeedDelimiter(needDelimiter);
    }

    /**
     * Copies the base settings one by one through the setters; a subclass constructor calls this
     * first and then copies its own fields when init is of its type.
     */
    public Params(Params init){
        setNameValueLayoutId(init.getNameValueLayoutId());
        setNameId(init.getNameId());
        setValueId(init.getValueId());
        setDelimiterId(init.getDelimiterId(), init.isNeedDelimiter());
        setOrientation(init.getOrientation());
        setLayoutType(init.getLayoutType());
        setRowDelimiterId(init.getRowDelimiterId());
        setNullAccepted(init.isNullAccepted());
        setNumberOfColumns(init.getNumberOfColumns());
    }

}
