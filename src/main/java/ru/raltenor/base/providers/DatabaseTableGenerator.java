/*
 * Maps one entity class to a SQLite table and to content-provider calls by reflection.
 * setEntityClass, run from the constructor, collects every @DatabaseField field of the class and
 * its superclasses, and that list drives every other method. One DatabaseFieldGenerator per field
 * is created lazily and cached. From these the class builds CREATE and DROP statements, turns an
 * object into a column-to-value map and from there into ContentValues, an insert operation or a
 * selection, and fills objects from Cursor rows. Subclasses supply only the Uri used for inserts.
 */
package ru.raltenor.base.providers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.raltenor.base.services.ReasonException;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.ParserUtils;

public abstract class DatabaseTableGenerator {
    /**
     * Annotated fields in the order setEntityClass collected them, superclass fields first.
     */
    public List<Field> fields = new ArrayList<>();
    /**
     * Keyed by Field and filled on demand by getFieldGenerator.
     */
    public Map<Field, DatabaseFieldGenerator> fieldGenerators = new HashMap<>();

    public Class entityClass;

    public Gson gson;

    public DatabaseTableGenerator(Class entityClass) {
        this.setEntityClass(entityClass);
    }

    public static String getTableName(Class cls) {
        Annotation annotation = cls.getAnnotation(DatabaseTable.class);
        String tableName = null != annotation ? ((DatabaseTable) annotation).tableName() : null;
        if (TextUtils.isEmpty(tableName)) tableName = cls.getSimpleName();
        return annotation != null ? tableName : null;
    }

    public String createTableIfNotExists() {
        StringBuilder builder = new StringBuilder();
        String tableName = this.getTableName();
        String fields = this.getColumnDefinitions();
        String unique = this.getUniqueConstraint();
        builder.append("CREATE TABLE IF NOT EXISTS ")
                .append(tableName)
                .append(" (\n")
                .append(fields)
                .append(!TextUtils.isEmpty(unique) ? " ,\n" + unique : unique)
                .append(" )");
        return builder.toString();
    }

    public final String getUniqueConstraint() {
        // A new generator is built on every call from the current entity class.
        UniqueOnConflictReplaceGenerator generator = new UniqueOnConflictReplaceGenerator(entityClass);
        return generator.createUniqueStatement();

    }

    public String dropTableIfExist() {
        StringBuilder builder = new StringBuilder();
        String tableName = this.getTableName();
        builder.append("DROP TABLE IF EXISTS ").append(tableName);
        return builder.toString();

    }

    public String getTableName() {
        return getTableName(entityClass);
    }

    /**
     * Recurses into the superclass before reading this class, so inherited fields are inserted
     * first. Because the map is keyed by Java field name, a same-named field in a subclass
     * replaces the inherited one. Recursion stops once it passes Object, whose superclass is null.
     */
    public void addDatabaseField(Class clazz, Map<String, Field> fields) {
        Class superClass = clazz.getSuperclass();

        if (superClass != null)
            addDatabaseField(superClass, fields);


        Field[] declaredFields = clazz.getDeclaredFields();

        for (Field field : declaredFields) {
            boolean annotationPresent = field.isAnnotationPresent(DatabaseField.class);
            if (annotationPresent)
                fields.put(field.getName(), field);
        }

    }

    /**
     * Joins the column definitions with ",\n", padding each with a space on both sides; the result
     * is empty when the entity has no annotated fields.
     */
    public final String getColumnDefinitions() {
        StringBuffer buffer = new StringBuffer();

        for (Field aClass : fields) {
            if (buffer.length() > 0) {
                buffer.append(",\n");
            }
            buffer.append(" ");
            buffer.append(getFieldDefinition(aClass));
            buffer.append(" ");
        }
        return buffer.toString();

    }

    public final String getFieldDefinition(Field aClass) {
        DatabaseFieldGenerator dbGenerator = getFieldGenerator(aClass);
        return dbGenerator.getCreateTableField();
    }

    /**
     * Booleans are written as "true" or "false" text and enums as their String.valueOf text, the
     * forms setValueFromCursor reads back. JSON values already arrive as strings from
     * createMapNameValue. A null value would fail at getClass, so callers drop nulls first.
     */
    public void addToContentValues(ContentValues values, String fieldName, Object value) {
        if (value instanceof String) {
            values.put(fieldName, (String) value);
        } else if (value instanceof Long) {
            values.put(fieldName, (Long) value);
        } else if (value instanceof Integer) {
            values.put(fieldName, (Integer) value);
        } else if (value instanceof Double) {
            values.put(fieldName, (Double) value);
        } else if (value instanceof Boolean) {
            values.put(fieldName, String.valueOf(value));
        } else if (value instanceof Float) {
            values.put(fieldName, (Float) value);
        } else {
            if (value.getClass().isEnum()) {
                values.put(fieldName, String.valueOf(value));
            } else
                throw new RuntimeException("Type of field " + value.getClass().getSimpleName() + " is not supported.");
        }

    }

    public final DatabaseFieldGenerator getFieldGenerator(Field field) {
        // Cached per Field; returns null for a field without @DatabaseField, which map checks for.
        DatabaseFieldGenerator fieldGenerator = fieldGenerators.get(field);

        if (fieldGenerator == null) {
            DatabaseField annotation = field.getAnnotation(DatabaseField.class);
            if (annotation == null) return null;
            fieldGenerator = new DatabaseFieldGenerator(field);
            fieldGenerators.put(field, fieldGenerator);
        }
        return fieldGenerator;
    }

    public ContentValues createContentValues(Object object) {
        return createContentValues(object, true);
    }

    public ContentValues createContentValues(Object object, boolean withNulls) {
        if (!entityClass.isInstance(object)) {
            throw new ClassCastException(object + " is not instance of " + entityClass.getSimpleName());
        }
        Map<String, Object> map = createMapNameValue(object, withNulls);
        ContentValues values = new ContentValues();
        Set<String> strings = map.keySet();
        for (String key : strings) {
            Object val = map.get(key);
            if (val != null)
                addToContentValues(values, key, val);
        }

        return values;
    }

    public ContentProviderOperation.Builder createContentProviderOperationBuilder(Object object, boolean withNulls) {
        if (!entityClass.isInstance(object)) {
            throw new ClassCastException(object + " is not instance of " + entityClass.getSimpleName());
        }
        // Builds an insert into createUri. Boolean and Enum values become text as in
        // addToContentValues, other values pass unchanged, and nulls are left out.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(createUri());
        Map<String, Object> map = createMapNameValue(object, withNulls);
        Set<String> strings = map.keySet();
        for (String key : strings) {
            Object val = map.get(key);
            if (val instanceof Boolean || val instanceof Enum)
                val = String.valueOf(val);
            if (val != null)
                builder.withValue(key, val);
        }

        return builder;
    }

    public final boolean isJsonField(DatabaseFieldGenerator field) {
        return field.getDatabaseFieldType() == DatabaseFieldType.JSON;
    }

    /**
     * Keys are column names from getFieldName. Autoincrement fields are skipped so the database
     * assigns them. With withNulls false, null fields are skipped as well. A field that cannot be
     * read is logged and left out instead of failing the whole map.
     */
    public Map<String, Object> createMapNameValue(Object object, boolean withNulls) {
        Map<String, Object> map = new HashMap<>();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                DatabaseFieldGenerator fieldGenerator = getFieldGenerator(field);
                if (fieldGenerator.isAutoincrement()) continue;
                String nameValue = fieldGenerator.getFieldName();
                Object value = field.get(object);
                if (!withNulls && value == null) {
                    continue;
                }
                // JSON fields are stored as serialized text
                if (isJsonField(fieldGenerator)) {
                    // With withNulls true, Gson turns a null JSON field into the text null here.
                    value = getGson().toJson(value);

                }
                map.put(nameValue, value);
            } catch (IllegalAccessException e) {
                Logger.e(e);
            }

        }
        return map;
    }


    /**
     * Builds an AND of "table.column = ?" terms over every non-null, non-autoincrement field, each
     * argument being String.valueOf of the value. Terms and arguments come from one pass over the
     * same map, so they stay aligned, though their order follows the HashMap. Example: a Note with
     * title "a" and done true gives terms for title and done with args "a" and "true". With no
     * such field, the selection is returned as constructed.
     */
    public SqlSelection createSqlSelection(Object object) {

        SqlSelection selection = new SqlSelection();
        Map<String, Object> entryList = createMapNameValue(object, false);
        if (entryList.size() > 0) {
            Set<String> keySet = entryList.keySet();
            String tableName = this.getTableName();
            selection.selection = "";
            List<String> list = new ArrayList<String>();
            for (String key : keySet) {
                if (selection.selection.length() > 0) {
                    selection.selection += " AND ";
                }
                selection.selection += " " + tableName + "." + key + " = ? ";

                if (entryList.get(key) != null)
                    list.add(String.valueOf(entryList.get(key)));
            }
            selection.selectionArgs = list.toArray(new String[list.size()]);
        }

        return selection;
    }


    /**
     * ORs the per-entity selections, so two entities give " ( A ) OR ( B ) " with their argument
     * lists joined in the same order. Entities for which createSqlSelection set no arguments are
     * skipped. selectionArgs is set only once at least one term was added.
     */
    public SqlSelection createSqlSelectionFromList(List<Object> entities) {
        SqlSelection selection = new SqlSelection();

        selection.selection = "";
        List<String> list = new ArrayList<String>();

        for (Object entity : entities) {
            SqlSelection temp = createSqlSelection(entity);
            if (temp.selectionArgs == null) continue;
            if (!TextUtils.isEmpty(selection.selection)) {
                selection.selection += " OR ";
            }
            selection.selection += " (" + temp.selection + ") ";
            for (String arg : temp.selectionArgs) {
                list.add(String.valueOf(arg));
            }

        }
        if (!TextUtils.isEmpty(selection.selection) && list.size() > 0) {
            selection.selectionArgs = list.toArray(new String[list.size()]);
        }
        return selection;
    }


    /**
     * Matches only on fields flagged uniqueOnConflictReplace, using unqualified column names. A
     * null value is passed as the text "null" by String.valueOf, so it does not match a NULL
     * column. A field that cannot be read is logged and rethrown as ReasonException.
     */
    public SqlSelection createUniqueSqlSelection(Object object) {

        SqlSelection selection = new SqlSelection();
        List<DatabaseFieldGenerator> uniqueFields = this.getUniqueDatabaseFieldGenerator();
        if (uniqueFields.size() > 0) {
            try {
                selection.selection = "";
                List<String> list = new ArrayList<String>();
                for (DatabaseFieldGenerator uniqueField : uniqueFields) {
                    if (selection.selection.length() > 0) {
                        selection.selection += " AND ";
                    }
                    selection.selection += " " + uniqueField.getFieldName() + " = ? ";
                    list.add(String.valueOf(uniqueField.getValue(object)));

                }
                selection.selectionArgs = list.toArray(new String[list.size()]);
            } catch (IllegalAccessException e) {
                Logger.e(e);
                throw new ReasonException(e);
            }
        }

        return selection;
    }


    public abstract Uri createUri();

    public Class getEntityClass() {
        return entityClass;
    }

    /**
     * Rebuilds the field list for the new class. this.fields is cleared first, so a class with no
     * annotated fields ends with an empty list.
     */
    public void setEntityClass(Class entityClass) {
        this.entityClass = entityClass;
        Map<String, Field> fields = new LinkedTreeMap<>();
        addDatabaseField(this.entityClass, fields);
        this.fields.clear();
        if (fields.size() > 0)
            this.fields = new ArrayList<>(fields.values());
        fields.clear();

    }

    public Gson getGson() {
        if (gson == null) {
            gson = ParserUtils.newGson();

        }

        return gson;
    }

    public List<DatabaseFieldGenerator> getUniqueDatabaseFieldGenerator() {

        List<DatabaseFieldGenerator> list = new ArrayList<>();
        for (Field field : this.fields) {
            DatabaseFieldGenerator dbGenerator = this.getFieldGenerator(field);
            if (dbGenerator.isUniqueOnConflictReplace())
                list.add(dbGenerator);
        }
        return list;
    }

    /**
     * Needs an accessible no-argument constructor, since Class.newInstance creates the object;
     * reads only the cursor's current row.
     */
    public Object map(Cursor cursor) {
        try {
            Object instance = entityClass.newInstance();

            return map(cursor, instance);
        } catch (InstantiationException e) {
            Logger.e(e);
            throw new ReasonException(e);
        } catch (IllegalAccessException e) {
            Logger.e(e);
            throw new ReasonException(e);
        }

    }

    /**
     * Fills the given instance from the current row field by field. Columns are found by name, so
     * the cursor may hold extra columns or list them in any order.
     */
    public Object map(Cursor cursor, Object instance) {
        try {
            for (Field field : fields) {
                DatabaseFieldGenerator fieldGenerator = this.getFieldGenerator(field);
                if (fieldGenerator == null) continue;
                fieldGenerator.setValueFromCursor(instance, cursor);
            }
            return instance;
        } catch (IllegalAccessException e) {
            Logger.e(e);
            throw new ReasonException(e);
        }
    }

    /**
     * An empty cursor gives an empty list. Reading starts from the first row whatever the cursor's
     * position and goes to the end, leaving the cursor past the last row and not closing it.
     */
    public List mapCursorToArray(Cursor cursor) {
        List list = new ArrayList();
        if (!cursor.moveToFirst()) return list;
        do {
            list.add(map(cursor));

        } while (cursor.moveToNext());
        return list;
    }


}
