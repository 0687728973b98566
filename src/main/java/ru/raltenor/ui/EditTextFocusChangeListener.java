/*
 * Forces the soft keyboard up for a given EditText each time the watched view gains focus. The
 * InputMethodManager is fetched from the context on the first focus gain and reused after that.
 */
package ru.raltenor.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextFocusChangeListener implements View.OnFocusChangeListener {

	public Context ctx;
	public InputMethodManager inputMethodManager;
	public EditText editText;

	/**
	 * Строит лиснер.
	 * 
	 * @param context
	 *            Контекст
	 * @param edittext
	 *            Контрол, для отображения клавиатуры.
	 */
	public EditTextFocusChangeListener(Context context, EditText edittext) {
		this.ctx = context;
		this.editText = edittext;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (inputMethodManager == null) {
				inputMethodManager = (InputMethodManager) ctx
						.getSystemService(Context.INPUT_METHOD_SERVICE);
			}

			// The keyboard is shown for editText, which need not be the view that gained focus.
			inputMethodManager.showSoftInput(editText,
					InputMethodManager.SHOW_FORCED);
		}
	}

}
