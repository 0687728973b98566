/*
 * Makes getNameValues skip a null field instead of throwing.
 */
package ru.raltenor.base.services.requests;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NothingIfNull {
}
