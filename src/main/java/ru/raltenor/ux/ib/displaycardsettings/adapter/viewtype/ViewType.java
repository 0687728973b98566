/*
 * Common type with no methods, letting the row classes share one list.
 */
package ru.raltenor.ux.ib.displaycardsettings.adapter.viewtype;

public interface ViewType {
}
