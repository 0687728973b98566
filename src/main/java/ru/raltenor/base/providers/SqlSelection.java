/*
 * Holds a WHERE clause and its bound arguments, either copied from a Selections object or set
 * directly.
 */
package ru.raltenor.base.providers;

import ru.raltenor.utils.Selections;

public class SqlSelection {
    public String selection;
    public String[] selectionArgs;

    public SqlSelection() {}

    public SqlSelection(Selections selections) {
        this.selection = selections.getSelection();
        this.selectionArgs = selections.getSelectionsArgs();
    }
}
