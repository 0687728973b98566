/*
 * Marks a field as a form body entry; an empty value sends the field name.
 */
package ru.raltenor.base.services.requests;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Param {
    String value() default "";

    CaseSensitive caseSensitive() default CaseSensitive.DEFAULT;
}
