/*
 * Runtime-retained marker for an entity field stored as a column; the generators read its
 * attributes by reflection to choose column name, SQL type and constraints.
 */
package ru.raltenor.base.providers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseField {

    DatabaseFieldType fieldType() default DatabaseFieldType.UNINITIALIZED;

    String fieldName() default "";

    boolean primaryKey() default false;

    boolean autoincrement() default false;

    boolean canBeNull() default true;

    boolean uniqueOnConflictReplace() default false;

}
