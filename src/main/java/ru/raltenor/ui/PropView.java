/*
 * Builds one input row for a payment property. bind inflates the row, sets the label, the hint,
 * the input type and an extra description from the IbPayProp, and hooks text changes to an
 * optional PropChangeListener and an optional DataChecker. getIbPayProp writes the current text
 * back into the same prop object and returns it. setCustomAction, setErrorMessage and setValue
 * adjust the row after binding.
 */
package ru.raltenor.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.rec.IbPayProp;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.discounts.ui.DataChecker;

/**
 * Виджет для генерации полей ввода платежа.
 */

public class PropView extends LinearLayout implements PropertyHolder {
	public static final String TAG = PropView.class.getSimpleName();
	public static final String ACTION_PHONE_NUMBER = "action_phone_number";

	/**
	 * Longest hint, in characters, before setLabelHint shortens it: 26 on phones, 29 on tablets.
	 */
	public static final int MAX_TEXT_VIEW_HINT_LENGTH_PHONES = 26, MAX_TEXT_VIEW_HINT_LENGTH_TABLET = 29;

	public IbPayProp prop;
	public TextView nameView;
	public EditText editText;

	public PropView(Context context, IbPayProp prop) {
		super(context);

		bind(context, prop, null);
	}

	public PropView(Context context, IbPayProp prop, DataChecker checker) {
		super(context);

		bind(context, prop, checker);
	}

	/**
	 * Assigned only through setListener; edits made before that call reach no listener.
	 */
	public PropChangeListener changeListener;

	public final void bind(Context context, IbPayProp prop, DataChecker checker) {
		setOrientation(LinearLayout.VERTICAL);
		this.prop = prop;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.custom_prop, this, true);

		editText = (EditText) findViewById(R.id.et_prop);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires on every change, including text set through setValue.
				if (changeListener != null)
					changeListener.onPropChange(s.toString());
			}
		});

		if (checker != null)
			checker.addField(editText);

		// NEOB
		if (!Boolean.TRUE.equals(prop.required)) {
			// A prop whose required flag is null or false gets the generic optional hint; a
			// required one gets a label-based hint only when it has a label.
			editText.setHint(R.string.neobiazatelno);
		} else {
			if (!TextUtils.isEmpty(prop.label)) {
				setLabelHint(prop.label, editText);
			}
		}

		// TEL_VALIDATION
		if ("phone".equals(prop.type))
			editText.setInputType(InputType.TYPE_CLASS_PHONE);

		// Without a label the name view is hidden.
		nameView = (TextView) findViewById(R.id.tv_prop_name);
		if (!TextUtils.isEmpty(prop.label))
			nameView.setText(prop.label);
		else
			nameView.setVisibility(View.GONE);

		TextView hint2 = (TextView) findViewById(R.id.tv_hint);
		// Logs the whole prop as JSON at error level on every bind.
		Logger.e(TAG, "prop=" + ParserUtils.newGson().toJson(prop));

		// desc2 with an example uses the combined format string, and desc2 alone is shown as it
		// is; an example without desc2 is never shown.
		if (prop.desc2 != null && prop.desc2.length() > 0 && prop.example != null && prop.example.length() > 0) {
			hint2.setText(context.getString(R.string.x__primery_x, prop.desc2, prop.example));
			hint2.setVisibility(View.VISIBLE);
		} else if (prop.desc2 != null && prop.desc2.length() > 0) {
			hint2.setText(prop.desc2);
			hint2.setVisibility(View.VISIBLE);
		} else {
			hint2.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the hint from the lowercased label and shortens it when it is longer than maxLength.
	 * A one-word hint is cut to maxLength - 3 characters. Otherwise words are appended, each with
	 * a leading space, while the current length plus the next word plus 3 stays under maxLength.
	 * With maxLength 26 and words of 6, 8 and 10 letters: 0+6+3=9 gives length 7, 7+8+3=18 gives
	 * 16, and 16+10+3=29 stops, so two words remain. Both results pass through the x____ format
	 * string.
	 */
	public final void setLabelHint(String label, EditText text) {
		boolean isTablet = false;
		// Outside a BaseFragmentActivity the phone limit applies.
		if (getContext() instanceof BaseFragmentActivity)
			isTablet = ((BaseFragmentActivity) getContext()).isTablet();

		final int maxLength = isTablet ? MAX_TEXT_VIEW_HINT_LENGTH_TABLET : MAX_TEXT_VIEW_HINT_LENGTH_PHONES;
		String hint = getResources().getString(R.string.vvedite_x, label.toLowerCase());
		if (hint == null || TextUtils.isEmpty(hint))
			return;
		if (hint.length() > maxLength) {
			String[] parts = hint.split(" ");
			if (parts.length == 1) {
				hint = getResources().getString(R.string.x____, hint.substring(0, maxLength - 3));
			} else {
				StringBuilder str = new StringBuilder();
				for (String part : parts) {
					int dotsDelta = 3;
					if (str.length() + part.length() + dotsDelta >= maxLength) {
						break;
					}
					str.append(" ").append(part);
				}
				hint = getResources().getString(R.string.x____, str.toString());
			}
		}
		text.setHint(hint);
	}

	@Override
	public IbPayProp getIbPayProp() {
		// Mutates and returns the bound prop itself, so every call hands back the same object
		// holding the current text.
		prop.value = editText.getText().toString();
		return prop;
	}

	public void setCustomAction(String action, OnClickListener listener) {
		// Only ACTION_PHONE_NUMBER is handled; any other action leaves btn1 untouched.
		if (ACTION_PHONE_NUMBER.equals(action)) {
			ImageView imageView = (ImageView) findViewById(R.id.btn1);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.icon_contacts);
			imageView.setOnClickListener(listener);
		}
	}

	public void setErrorMessage(String error) {
		View errorView = findViewById(R.id.tv_error);
		if (errorView != null) {
			// A null error hides the error view; any other value, even an empty string, shows it.
			if (error != null) {
				errorView.setVisibility(View.VISIBLE);
				((TextView) errorView).setText(error);
			} else {
				errorView.setVisibility(View.GONE);
			}
		}
	}

	public void setDataChecker(final DataChecker checker) {
	}

	public void setListener(PropChangeListener listener) {
		changeListener = listener;
	}

	@Override
	public void setValue(String value) {
		editText.setText(value);
	}
}
