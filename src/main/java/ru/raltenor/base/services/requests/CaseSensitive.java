/*
 * Picks how changeCase rewrites field values: unchanged, upper case or lower case.
 */
package ru.raltenor.base.services.requests;

public enum CaseSensitive {
    DEFAULT, UPPER_CASE, LOWER_CASE
}
