/*
 * Contract for reporting whether an object currently holds any data.
 */
package ru.raltenor.ui.widget;

public interface HasDataInterface {
	boolean hasData();
}
