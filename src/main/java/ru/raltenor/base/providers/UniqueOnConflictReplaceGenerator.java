/*
 * Builds a table-level UNIQUE constraint with ON CONFLICT REPLACE. The columns are the
 * DatabaseField-annotated fields of an entity class whose generator reports them as
 * unique-on-conflict-replace.
 */
package ru.raltenor.base.providers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UniqueOnConflictReplaceGenerator {

    public List<Field> fields = new ArrayList<Field>();

    public UniqueOnConflictReplaceGenerator(Class entityClass) {
        // getDeclaredFields returns only fields declared in this class, so annotated fields of a
        // superclass are not included.
        for (Field field : entityClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(DatabaseField.class)) {
                fields.add(field);
            }
        }
    }

    public List<String> getUniqueFieldsNameList() {
        List<String> uniqueFieldsList = new ArrayList<String>();

        for (Field field : fields) {
            DatabaseFieldGenerator fieldGen = new DatabaseFieldGenerator(field);
            if (fieldGen.isUniqueOnConflictReplace()) {
                uniqueFieldsList.add(fieldGen.getFieldName());
            }
        }

        return uniqueFieldsList;
    }

    public String createUniqueStatement() {
        StringBuffer unique = new StringBuffer();

        List<String> fieldsNameList = getUniqueFieldsNameList();
        int fieldsArrayLength = fieldsNameList.size();
        String fieldName = "";
        for (int i = 0; i < fieldsArrayLength; i++) {
            if (i > 0) {
                unique.append(", ");
            }
            fieldName = fieldsNameList.get(i);
            unique.append(fieldName);
        }

        if (unique.length() == 0) {
            return "";
        }
        // With no qualifying fields the result is an empty string; names a and b give "UNIQUE ( a,
        // b ) ON CONFLICT REPLACE", in field declaration order.
        return "UNIQUE ( " + unique.toString() + " ) ON CONFLICT REPLACE";
    }
}
