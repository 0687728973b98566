/*
 * Describes one check of a single cursor column against a fixed value, either equal or not equal,
 * together with the message tied to that check. The comparison is made as a string, or as a
 * boolean read from an integer column. The static factories fill in every field, and
 * filtered(cursor) evaluates the check against the cursor's current row.
 */
package ru.raltenor.ux.ib.pay;

import android.database.Cursor;

public class AccountChooseAdditionalFilter {
    public FieldType fieldType;

    public FilterComparison comparison;

    public String fieldName;

    public Object fieldValue;

    public String filteredMessage;

    /**
     * Shorthand that compares the column as a String.
     */
    public static AccountChooseAdditionalFilter equal(String field, String value, String message) {
        return equal(field, value, message, FieldType.String);
    }

    public static AccountChooseAdditionalFilter equal(String field, Object value, String message, FieldType type) {
        AccountChooseAdditionalFilter result = new AccountChooseAdditionalFilter();
        result.fieldType = type;
        result.fieldName = field;
        result.fieldValue = value;
        result.filteredMessage = message;
        result.comparison = FilterComparison.EQUAL;

        return result;
    }

    public static AccountChooseAdditionalFilter notEqual(String field, String value, String message) {
        return notEqual(field, value, message, FieldType.String);
    }

    public static AccountChooseAdditionalFilter notEqual(String field, Object value, String message, FieldType type) {
        AccountChooseAdditionalFilter result = new AccountChooseAdditionalFilter();
        result.fieldType = type;
        result.fieldName = field;
        result.fieldValue = value;
        result.filteredMessage = message;
        result.comparison = FilterComparison.NOT_EQUAL;

        return result;
    }

    /**
     * Returns true when the current row meets the condition. For Boolean, a column value above
     * zero counts as true, so EQUAL with true matches 1, and NOT_EQUAL with true matches 0.
     * fieldValue must be non-null, and it must be a Boolean for the Boolean type. A comparison
     * that is neither constant gives false.
     */
    public boolean filtered(Cursor cursor) {
        if (FilterComparison.EQUAL.equals(comparison)) {
            switch (fieldType) {
            case Boolean:
                return (Boolean) fieldValue == (cursor.getInt(cursor.getColumnIndex(fieldName)) > 0);
            case String:
                // A null column never equals fieldValue, so that row fails EQUAL and passes
                // NOT_EQUAL.
                return fieldValue.equals(cursor.getString(cursor.getColumnIndex(fieldName)));
            }
        } else if (FilterComparison.NOT_EQUAL.equals(comparison)) {
            switch (fieldType) {
            case Boolean:
                return (Boolean) fieldValue != (cursor.getInt(cursor.getColumnIndex(fieldName)) > 0);
            case String:
                return !fieldValue.equals(cursor.getString(cursor.getColumnIndex(fieldName)));
            }
        }
        return false;
    }

    public enum FilterComparison {
        EQUAL, NOT_EQUAL
    }

    public enum FieldType {
        String, Boolean
    }
}
