/*
 * Runtime annotation giving a header name, empty by default, and its case handling,
 * CaseSensitive.DEFAULT unless set.
 */
package ru.raltenor.base.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ru.raltenor.base.services.requests.CaseSensitive;

@Retention(RetentionPolicy.RUNTIME)
public @interface Header {
    String value() default "";

    CaseSensitive caseSensitive() default CaseSensitive.DEFAULT;
}
