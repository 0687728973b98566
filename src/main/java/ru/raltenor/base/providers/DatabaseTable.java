/*
 * Runtime marker for an entity class stored as a table; an empty tableName means the class's
 * simple name.
 */
package ru.raltenor.base.providers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseTable {
    String tableName() default "";

}
