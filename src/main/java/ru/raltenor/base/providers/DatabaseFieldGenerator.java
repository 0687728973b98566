/*
 * Binds one @DatabaseField field to a SQLite column. It builds the column's definition for CREATE
 * TABLE, reads the column from the current Cursor row into an object by reflection, and answers
 * flag queries from the annotation. Unless the annotation names a type, the SQL type follows the
 * field's declared class: String, Boolean and enums become TEXT, Long and Integer become INTEGER,
 * and Double and Float become REAL. Column name, autoincrement flag, field type and the Gson
 * instance are computed on first use and then cached.
 */
package ru.raltenor.base.providers;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import ru.raltenor.utils.ParserUtils;

public class DatabaseFieldGenerator {
    /**
     * Holds "true", compared with the stored text when reading a Boolean column.
     */
    public final static String STR_TRUE = Boolean.TRUE.toString().toLowerCase();
    public final static String STR_TRUE_INT = "1";
    public final Field field;
    public String fieldName;
    public Boolean autoincrement;
    public DatabaseField annotation;
    public Gson gson;
    public DatabaseFieldType databaseFieldType;


    public DatabaseFieldGenerator(Field field) {
        this.field = field;
        DatabaseField databaseField = field.getAnnotation(DatabaseField.class);
        if (databaseField == null)
            throw new RuntimeException("the field=" + field.getName() + " does not have annotation @" + DatabaseField.class.getSimpleName());
        annotation = databaseField;
    }

    /**
     * An explicit annotation type wins, so a JSON field returns " TEXT " here. Only wrapper
     * classes match, so a primitive such as int or boolean reaches the ClassCastException.
     */
    public String getFieldType() {
        DatabaseFieldType fieldType = this.annotation.fieldType();
        if (!DatabaseFieldType.UNINITIALIZED.equals(fieldType)) {
            return fieldType.getFieldName();
        } else {
            if (this.field.getType().equals(String.class)) {
                return DatabaseFieldType.TEXT.getFieldName();
            } else if (this.field.getType().equals(Long.class)) {
                return DatabaseFieldType.INTEGER.getFieldName();
            } else if (this.field.getType().equals(Integer.class)) {
                return DatabaseFieldType.INTEGER.getFieldName();
            } else if (this.field.getType().equals(Double.class)) {
                return DatabaseFieldType.REAL.getFieldName();
            } else if (this.field.getType().equals(Float.class)) {
                return DatabaseFieldType.REAL.getFieldName();
            } else if (this.field.getType().equals(Boolean.class)) {
                return DatabaseFieldType.TEXT.getFieldName();
            } else if (this.field.getType().isEnum()) {
                return DatabaseFieldType.TEXT.getFieldName();
            } else {
                throw new ClassCastException("The type " + field.getType() + " not supported");
            }

        }
    }

    public void setValueFromCursor(Object source, Cursor cursor) throws IllegalAccessException {
        Object value = null;
        // Looked up by the name from getFieldName, so a column renamed through the annotation is
        // still found.
        int columnIndex = cursor.getColumnIndex(this.getFieldName());
        if (field.getType().equals(String.class)) {
            value = cursor.getString(columnIndex);
        } else if (field.getType().equals(Long.class)) {
            // A NULL in a numeric column leaves the field null instead of turning it into 0.
            if (!cursor.isNull(columnIndex))
                value = cursor.getLong(columnIndex);
        } else if (field.getType().equals(Integer.class)) {
            if (!cursor.isNull(columnIndex))
                value = cursor.getInt(columnIndex);
        } else if (field.getType().equals(Double.class)) {
            if (!cursor.isNull(columnIndex))
                value = cursor.getDouble(columnIndex);
        } else if (field.getType().equals(Float.class)) {
            if (!cursor.isNull(columnIndex))
                value = cursor.getFloat(columnIndex);
        } else if (field.getType().equals(Boolean.class)) {
            String string = cursor.getString(columnIndex);
            // Empty or NULL text leaves the field null. "true" or "1" gives true, and any other
            // text, such as "false" or "0", gives false.
            if (!TextUtils.isEmpty(string)) {
                value = (STR_TRUE.equals(string) || STR_TRUE_INT.equals(string));
            }
        } else if (field.getType().isEnum()) {
            // The stored text must equal a constant name exactly; otherwise Enum.valueOf throws
            // IllegalArgumentException.
            String string = cursor.getString(columnIndex);
            if (!TextUtils.isEmpty(string))
                value = Enum.valueOf((Class<Enum>) field.getType(), string);
        } else if (this.annotation.fieldType() == DatabaseFieldType.JSON) {
            String string = cursor.getString(columnIndex);
            Type type;
            if (field.getGenericType() != null) {
                type = field.getGenericType();
            } else {
                type = field.getType();
            }
            value = getGson().fromJson(string, type);
        } else {
            throw new ClassCastException("The type " + field.getType() + " not supported");
        }
        setValue(source, value);
    }

    /**
     * Does not call setAccessible, so a private field must already have been made accessible, as
     * setValue and createMapNameValue do.
     */
    public Object getValue(Object source) throws IllegalAccessException {
        return this.field.get(source);
    }


    public void setValue(Object source, Object value) throws IllegalAccessException {
        this.field.setAccessible(true);
        this.field.set(source, value);
    }

    public Field getField() {
        return this.field;
    }

    /**
     * Example: a Long field id with primaryKey and autoincrement gives "'id'  INTEGER   PRIMARY
     * KEY AUTOINCREMENT". Unset clauses leave only extra spaces, and the unique flag is not part
     * of this text.
     */
    public String getCreateTableField() {
        return new StringBuilder().append("'").append(this.getFieldName()).append("' ").append(this.getFieldType()).append(" ").append(this.getNotNullClause()).append(" ").append(this.getPrimaryKeyClause()).append(" ").append(this.getAutoincrementClause()).toString();
    }

    /**
     * Uses the annotation's fieldName if it is non-empty, otherwise the Java field name, and
     * caches the result after the first call.
     */
    public String getFieldName() {
        if (this.fieldName == null) {
            this.fieldName = this.annotation.fieldName();
            if (TextUtils.isEmpty(this.fieldName)) {
                this.fieldName = this.field.getName();
            }
        }
        return this.fieldName;
    }

    public boolean isPrimaryKey() {
        return this.annotation.primaryKey();
    }

    public boolean isAutoincrement() {
        if (this.autoincrement == null) {
            this.autoincrement = this.annotation.autoincrement();
        }
        return this.autoincrement;
    }

    public final String getAutoincrementClause() {
        return this.isAutoincrement() ? "AUTOINCREMENT" : "";
    }

    public boolean isNotNull() {
        return !this.annotation.canBeNull();
    }

    public boolean isUniqueOnConflictReplace() {
        return this.annotation.uniqueOnConflictReplace();
    }

    public final String getPrimaryKeyClause() {
        return this.isPrimaryKey() ? "PRIMARY KEY" : "";
    }

    public final String getNotNullClause() {
        return this.isNotNull() ? "NOT NULL" : "";
    }


    /**
     * True when either the primaryKey or the autoincrement flag is set.
     */
    public boolean isPrimaryKeyOnConflictReplace() {
        return this.annotation.primaryKey() || this.annotation.autoincrement();
    }

    /**
     * Created once per generator, on the first JSON read.
     */
    public Gson getGson() {
        if (gson == null) {
            gson = ParserUtils.newGson();
        }

        return gson;
    }

    public DatabaseFieldType getDatabaseFieldType() {
        if (databaseFieldType == null) {
            databaseFieldType = this.annotation.fieldType();
        }
        return databaseFieldType;
    }
}
