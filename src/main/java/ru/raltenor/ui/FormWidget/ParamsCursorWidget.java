/*
 * Extends the form settings with two arrays, columns and columnNames, each readable whole or by
 * index.
 */
package ru.raltenor.ui.FormWidget;

public class ParamsCursorWidget extends Params {
    public String[] columns;
    public int[] columnNames;

    public ParamsCursorWidget() {}

    /**
     * Starts from the base defaults and sets both arrays empty, so the whole-array getters return
     * non-null, while any indexed get on them throws ArrayIndexOutOfBoundsException.
     */
    public static ParamsCursorWidget createDefaultParams() {
        ParamsCursorWidget newParams = new ParamsCursorWidget(Params.createDefaultParams());
        newParams.setColumnNames(new int[] {});
        newParams.setColumns(new String[] {});
        return newParams;
    }

    public int[] getColumnNames() {
        return columnNames;
    }

    public int getColumnNames(int i) {
        return columnNames[i];
    }

    public String[] getColumns() {
        return columns;
    }

    public String getColumns(int i) {
        return columns[i];
    }

    public void setColumnNames(int[] columnNames) {
        this.columnNames = columnNames;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    /**
     * Base settings come from any Params; the arrays are taken only from another
     * ParamsCursorWidget, and then by reference, so both objects share the same arrays.
     */
    public ParamsCursorWidget(Params init){
        super(init);
        if (init instanceof ParamsCursorWidget){
            ParamsCursorWidget instance = (ParamsCursorWidget) init;
            setColumnNames(instance.getColumnNames());
            setColumns(instance.getColumns());
        }
    }
}
