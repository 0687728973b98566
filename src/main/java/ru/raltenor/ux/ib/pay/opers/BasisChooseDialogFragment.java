/*
 * Shows the basis picker as a dialog over the current activity. showDialog builds the fragment
 * with the widget id and the caller's ResultReceiver in its arguments. onCreateView then nests a
 * BasisChooseFragment in the child fragment manager with both values. The nested fragment uses the
 * receiver to report a saved choice, and on that signal the caller dismisses this dialog.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.app.Dialog;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;

public class BasisChooseDialogFragment extends DialogFragment {
	public static final String EXTRA_WIDGET_ID = "extra_widget_id";
	public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

	public static DialogFragment newInstance(int widgetId, ResultReceiver resultReceiver) {
		BasisChooseDialogFragment f = new BasisChooseDialogFragment();
		Bundle b = new Bundle();
		b.putInt(EXTRA_WIDGET_ID, widgetId);
		ParserUtils.newGson();
		b.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
		f.setArguments(b);
		// STYLE_NO_TITLE drops the platform title bar, and the look comes from the dialog_fragment
		// style.
		f.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment);
		return f;
	}

	public static DialogFragment showDialog(BaseFragmentActivity activity, int widgetId,
			ResultReceiver resultReceiver) {

		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		DialogFragment dialog = newInstance(widgetId, resultReceiver);
		dialog.show(fragmentManager, null);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A tap outside the window cancels the dialog without making a choice.
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the keyboard hidden when the dialog opens, even though the picker contains a
		// search field.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		int widgetId = getArguments().getInt(EXTRA_WIDGET_ID, 0);
		ParserUtils.newGson();
		ResultReceiver resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);

		View view = inflater.inflate(R.layout.activity_fragmentholder, container, false);

		// Uses replace rather than add, so a repeated onCreateView still leaves one nested picker
		// in the container.
		FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_Content, BasisChooseFragment.newInstance(
				widgetId, resultReceiver));
		fragmentTransaction.commit();

		return view;
	}

	@Override
	public void onPause() {
		// The dialog is dismissed on every pause, so it never outlives backgrounding or a
		// configuration change.
		super.onPause();
		this.dismiss();

	}

}
