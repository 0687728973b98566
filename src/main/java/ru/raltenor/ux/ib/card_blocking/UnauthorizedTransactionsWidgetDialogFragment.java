/*
 * Dialog version of the form. showDialog builds the arguments with the behavior's buildArgs and
 * shows the dialog without a title. onCreate rebuilds the behavior from those arguments before any
 * view exists. onViewCreated then finds the inline widget, routes both the Next button and the sum
 * field's Done key to saveAndDismiss, and fills the widget from behavior.unauthorizedValues.
 * Nothing is saved unless the widget validates, so invalid input keeps the dialog open with field
 * errors shown.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ru.raltenor.R;
import ru.raltenor.ui.edittext.LabeledEditText;

public class UnauthorizedTransactionsWidgetDialogFragment extends DialogFragment {
	public static final String TAG = UnauthorizedTransactionsWidgetDialogFragment.class.getSimpleName();

	public UnauthorizedTransactionsWidgetInline widget;
	public UnauthorizedTransactionsWidget.UnauthorizedTransactionsWidgetBehavior behavior;
	
	public UnauthorizedTransactionsWidgetDialogFragment() {
		
	}
	
	public static void showDialog(FragmentManager fm, UnauthorizedValues unauthorizedValues, int widgetId) {
		UnauthorizedTransactionsWidgetDialogFragment dialogFragment = new UnauthorizedTransactionsWidgetDialogFragment();
		dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);

		dialogFragment.setArguments(UnauthorizedTransactionsWidget.UnauthorizedTransactionsWidgetBehavior.buildArgs(unauthorizedValues, widgetId));
		dialogFragment.show(fm, null);
	}
	
	/**
	 * Needs both widget and behavior, so it only works after onViewCreated has found the widget.
	 */
	public final void applyValuesToWidget() {
		widget.setUnauthorizedValues(behavior.unauthorizedValues);
	}
	
	public final void saveAndDismiss() {
		// On failure, validate has already put error text on the empty sum or date field, and the
		// dialog stays open with nothing saved.
		if (widget.validate()) {
			// getUnauthorizedValues first copies the current field text into the widget's values
			// object, so the save gets what the user typed rather than the values the dialog was
			// opened with.
			behavior.save(getActivity(), widget.getUnauthorizedValues());
			dismiss();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		behavior = new UnauthorizedTransactionsWidget.UnauthorizedTransactionsWidgetBehavior(getArguments());
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// Tapping outside closes the dialog without saving, because only saveAndDismiss calls
		// behavior.save.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_unauthorized_transaction_widget_dialog, container);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		widget = (UnauthorizedTransactionsWidgetInline) view.findViewById(R.id.unauthorizedTransactionsWidget);
		
		widget.setOnButtonNextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextClicked(UnauthorizedTransactionsWidgetDialogFragment.this);
			}
		});
		
		// let_sum is the sum field inside the inline widget's layout, so the keyboard Done key on
		// it acts like the Next button.
		LabeledEditText sumET = (LabeledEditText) getView().findViewById(R.id.let_sum);
		
		sumET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (EditorInfo.IME_ACTION_DONE == actionId) {
					onNextClicked(UnauthorizedTransactionsWidgetDialogFragment.this);
					// Returning true consumes the action, so the keyboard does not also run its
					// default Done handling.
					return true;
				}
				
				return false;
			}
		});
		
		applyValuesToWidget();
	}
	
	public static void onNextClicked(UnauthorizedTransactionsWidgetDialogFragment fragment) {
		fragment.saveAndDismiss();
	}
}
