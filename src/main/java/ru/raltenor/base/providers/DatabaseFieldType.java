/*
 * SQL type text spliced into column definitions; JSON columns are stored as TEXT, and
 * UNINITIALIZED means the type is inferred from the Java class.
 */
package ru.raltenor.base.providers;

public enum DatabaseFieldType {
    TEXT(" TEXT "), INTEGER(" INTEGER "), REAL(" REAL "), JSON(" TEXT "), UNINITIALIZED("");
    public String fieldName;

    private DatabaseFieldType(String fieldName) {
        this.fieldName = fieldName;
    }


    public String getFieldName() {
        return fieldName;
    }
}
