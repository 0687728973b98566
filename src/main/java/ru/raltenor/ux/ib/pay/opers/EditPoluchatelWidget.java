/*
 * Shows a summary of a payment recipient and opens an editor when tapped. Phones start
 * EditPoluchatelWidgetActivity, and tablets show EditPoluchatelWidgetDialogFragment with a
 * ResultReceiver; both get the view id as widgetId. readValues expects the edited data as JSON in
 * RaltenorContract.AdditionData under that same id, removes the entry, applies it and redraws.
 * fillValues switches between the empty header and the filled info block, and validateValues shows
 * the first validation error in errorText.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.raltenor.R;
import ru.raltenor.io.resp.BicBank;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.widget.BaseWidget;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseFragmentUtils;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_editpoluchatel)
public class EditPoluchatelWidget extends BaseWidget {
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_poluchatel_info)
	public LinearLayout infoLayout;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.ll_dannie_poluchatelya)
	public LinearLayout dataLayout;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_dannie_poluchatelya)
	public TextView headerText;

	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_poluchatel_name)
	public TextView nameText;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_poluchatel_inn)
	public TextView innText;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_poluchatel_kpp)
	public TextView kppText;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_poluchatel_schet_zachisleniy)
	public TextView accountText;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_poluchatel_bank)
	public TextView bankText;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_poluchatel_cor_acc)
	public TextView corAccText;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_poluchatel_cor_acc_title)
	public TextView corAccTitleText;
	@ViewAnnotationsUtils.ViewMember(resourceId = R.id.textView_error_poluchatel)
	public TextView errorText;

	/**
	 * Stays null until getEditPoluchatelValues creates an empty instance; hasData reads the field
	 * directly and treats null as no data.
	 */
	@ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.OBJECT)
	public EditPoluchatelValues values;

	public EditPoluchatelValues getEditPoluchatelValues() {
		if (values == null) {
			values = new EditPoluchatelValues();
		}

		return values;
	}

	/**
	 * Replaces the values and redraws through fillValuesInUiThread; readValues calls it from its
	 * TaskExecutor task.
	 */
	public void setEditPoluchatelValues(EditPoluchatelValues values) {
		this.values = values;
		fillValuesInUiThread();
	}

	public EditPoluchatelWidget(Context context) {
		super(context);
		init(null);
	}

	public EditPoluchatelWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	@SuppressLint("NewApi")
	public EditPoluchatelWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	@Override
	public boolean hasData() {
		if (values != null) {
			return values.hasData();
		} else {
			return false;
		}
	}

	@Override
	public void postInit(AttributeSet attrs) {
		// Skips the click listener in the layout editor preview.
		if (isInEditMode())
			return;

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isTablet()){
					EditPoluchatelWidgetActivity.start(getContext(), getId(), getEditPoluchatelValues());
				} else{
					// The Handler is created on the thread handling the click, so onReceiveResult
					// runs there. On RESULT_RECEIVER_SUBMIT it closes the dialog and reloads the
					// stored values; other codes only reach the base call.
					ResultReceiver receiver = new ResultReceiver(new Handler()){
						@Override
						public void onReceiveResult(int resultCode, Bundle resultData) {
							if(resultCode == EditPoluchatelWidgetFragment.RESULT_RECEIVER_SUBMIT){
								if(dialog != null){
									onDialogDismiss(dialog);
									dialog.dismiss();
								}

								readValues();
							}

							super.onReceiveResult(resultCode, resultData);
						}
					};

					// On tablets the context must be a BaseFragmentActivity. The returned dialog
					// is kept so the receiver can dismiss it.
					dialog = EditPoluchatelWidgetDialogFragment.showDialog((BaseFragmentActivity) getContext(), getId(), getEditPoluchatelValues(), receiver);
				}
			}
		});
	}

	/**
	 * Dialog opened by the last tablet click; onReceiveResult dismisses it after a submit.
	 */
	public DialogFragment dialog;

	@Override
	public void fillValues() {
		// All six fields null means nothing has been entered yet: the header and the optional data
		// layout show and the info block hides. Empty strings count as entered here, unlike in
		// hasData.
		if (getEditPoluchatelValues().account == null && getEditPoluchatelValues().bikBank == null
				&& getEditPoluchatelValues().inn == null && getEditPoluchatelValues().kpp == null
				&& getEditPoluchatelValues().name == null && getEditPoluchatelValues().corAcc == null) {
			headerText.setVisibility(View.VISIBLE);
			if (dataLayout != null) {
				dataLayout.setVisibility(View.VISIBLE);
			}
			infoLayout.setVisibility(View.GONE);
		} else {
			headerText.setVisibility(View.GONE);
			if (dataLayout != null) {
				dataLayout.setVisibility(View.GONE);
			}
			infoLayout.setVisibility(View.VISIBLE);

			nameText.setText(getEditPoluchatelValues().name);
			innText.setText(getEditPoluchatelValues().inn);
			kppText.setText(getEditPoluchatelValues().kpp);
			accountText.setText(getEditPoluchatelValues().account);

			if (getEditPoluchatelValues().bikBank != null) {
				BicBank bank = getEditPoluchatelValues().bikBank;

				// Bank name and BIC are joined with an HTML line break and rendered with
				// Html.fromHtml.
				String html = bank.name + "<br/>" + getContext().getString(R.string.bic) + " " + getEditPoluchatelValues().bikBank.bic;
				boolean isCorAcc = bank.payCorrAcc != null;
				if (isCorAcc && !TextUtils.isEmpty(getEditPoluchatelValues().bikBank.payCorrAcc)) {
					isCorAcc = true;
				}

				bankText.setText(Html.fromHtml(html));

				// The correspondent-account row and its title show only when the bank lists at
				// least one entry in payCorrAccs.
				if (null != bank.payCorrAccs && !bank.payCorrAccs.isEmpty()) {
					corAccText.setVisibility(View.VISIBLE);
					corAccTitleText.setVisibility(View.VISIBLE);
					corAccText.setText(getEditPoluchatelValues().corAcc);
				} else{
					corAccText.setVisibility(View.GONE);
					corAccTitleText.setVisibility(View.GONE);
				}
			}
		}

		infoLayout.invalidate();
	}

	@Override
	public void readValues() {
		TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
			@Override
			public void run(Object... args) {
				Context context = (Context) args[0];
				String key = String.valueOf(getId());
				String value = RaltenorContract.AdditionData.getString(context, key);

				if (TextUtils.isEmpty(value))
					return;

				RaltenorContract.AdditionData.remove(context, key);

				EditPoluchatelValues values = ParserUtils.newGson().fromJson(value, EditPoluchatelValues.class);

				setEditPoluchatelValues(values);
				fillValuesInUiThread();
			}
		}, getContext());
	}

	/**
	 * Returns true and clears the error when validate gives null; otherwise shows the string for
	 * the returned resource and returns false.
	 */
	public boolean validateValues() {
		Integer code = values.validate();

		if (code == null) {
			clearError();

			return true;
		}

		setError(getContext().getString(code));

		return false;
	}

	public void clearError() {
		// Both error methods return early unless the context is an Activity, and post their view
		// changes to the view's message queue.
		if (!(getContext() instanceof Activity)) {
			return;
		}

		post(new Runnable() {

			@Override
			public void run() {
				if (errorText != null) {
					errorText.setText("");
					errorText.setVisibility(View.GONE);
				}
			}
		});
	}

	public void setError(final String text) {
		if (!(getContext() instanceof Activity)) {
			return;
		}

		post(new Runnable() {

			@Override
			public void run() {
				errorText.setText(text);
				// An empty text hides the error row; a non-empty one shows it and scrolls to it
				// with BaseFragmentUtils.scrollAndAnimate.
				if (TextUtils.isEmpty(text)) {
					errorText.setVisibility(View.GONE);
				} else {
					errorText.setVisibility(View.VISIBLE);
					BaseFragmentUtils.scrollAndAnimate(errorText);
				}
				infoLayout.invalidate();
			}
		});
	}
}
