/*
 * Receives the full new text of a PropView field after each edit.
 */
package ru.raltenor.ui;

public interface PropChangeListener {

	public void onPropChange(String newValue);

}
