/*
 * Callback run after a tap on the clear icon has emptied the field.
 */
package ru.raltenor.ui.edittext;

public interface OnClearTextListener {
    public void onClear();
}
