/*
 * Shows the soft keyboard for the given text field whenever the view this listener is attached to
 * gains focus. Losing focus does nothing, so the keyboard is left as it is.
 */
package ru.raltenor.discounts.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Простой {@link android.view.View.OnFocusChangeListener}, позволяющий обрабатывать
 * выбор текстового поля для показа клавиатуры.
 *
 */
public class EditTextFocusChangeListener implements View.OnFocusChangeListener {

	public Context context;
	public InputMethodManager inputMethodManager;
	public EditText editText;

	public EditTextFocusChangeListener(Context context, EditText editText) {
		this.context = context;
		this.editText = editText;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			// The input method service is looked up only on the first focus gain and is then kept
			// for later calls.
			if (inputMethodManager == null)
				inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		}
	}

}
