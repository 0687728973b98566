/*
 * Holds one chosen income code, shows its code text in the title view and passes it to an optional
 * listener. setIncomeCode stores the code and refreshes at once. readValues instead restores a
 * code saved as JSON under the widget's view id: on a background task it reads the entry, removes
 * it, parses it and refreshes on the UI thread. hasData reports whether any code is held.
 */
package ru.raltenor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.IncomeCode;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_payment_code)
public class PaymentCodeWidget extends BaseWidget {

	public interface SetIncomeCodeListener {
		void incomeCodeChosen(IncomeCode code);
	}

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.code_title)
	public TextView titleView;

	@ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
	public SetIncomeCodeListener listener;

	/**
	 * Volatile because readValues writes it from a background task while fillValues reads it on
	 * the UI thread.
	 */
	public volatile IncomeCode incomeCode;

	public PaymentCodeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	@SuppressLint("NewApi")
	public PaymentCodeWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public PaymentCodeWidget(Context context) {
		super(context);
		init(null);
	}

	public void setListener(SetIncomeCodeListener listener) {
		this.listener = listener;
	}

	@Override
	public void postInit(AttributeSet attrs) {

	}

	@Override
	public void fillValues() {
		// With no code nothing changes and the title keeps its old text; otherwise the listener is
		// told on every refill, before the title updates, not just on the first choice.
		if (incomeCode != null) {
			if (listener != null) {
				listener.incomeCodeChosen(incomeCode);
			}
			titleView.setText(incomeCode.code);
		}
	}

	public void setIncomeCode(IncomeCode code) {
		incomeCode = code;
		fillValues();
	}

	@Override
	public void readValues() {
		TaskExecutor.execute((args) -> {
			final Context context = (Context) args[0];
			// The cache entry is keyed by the view id as a string.
			final String key = String.valueOf(getId());
			String strCode = RaltenorContract.AdditionData.getString(context, key);
			// A missing or empty entry ends the task and leaves the current code as it is.
			if (TextUtils.isEmpty(strCode)) {
				return;
			}
			// remove from cache
			RaltenorContract.AdditionData.remove(context, key);
			// reparse
			incomeCode = ParserUtils.newGson().fromJson(strCode, IncomeCode.class);

			// The entry was removed above, so a second readValues finds nothing and keeps the code
			// parsed here.
			fillValuesInUiThread();
		}, getContext());

	}

	@Override
	public boolean hasData() {
		return incomeCode != null;
	}

}
