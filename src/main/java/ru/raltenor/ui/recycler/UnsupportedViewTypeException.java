/*
 * Unchecked exception type with no fields, message or constructors of its own.
 */
package ru.raltenor.ui.recycler;

public class UnsupportedViewTypeException extends RuntimeException {
}
