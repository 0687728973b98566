/*
 * Shows the period chooser as a no-title dialog that hosts a PeriodChooseByPatternFragment as a
 * child. showDialog packs widget id, receiver and request id into params and stores them in the
 * arguments. getParams lazily reads them back for the child. The dialog can be cancelled by
 * touching outside it, and it dismisses itself whenever it pauses.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseParams;

public class PeriodChooseDialogFragment extends DialogFragment {
	public static final String EXTRA_PARAMS = "extra_params";

	public static DialogFragment showDialog(BaseFragmentActivity hostActivity, int widgetId,
			ResultReceiver resultReceiver, int requestId) {
		FragmentManager fm = hostActivity.getSupportFragmentManager();

		PeriodChooseParams params = new PeriodChooseParams();
		params.widgetId = widgetId;
		params.resultReceiver = resultReceiver;
		params.resultReceiverId = requestId;

		DialogFragment fragment = newInstance(params);
		// A null tag means this dialog cannot be looked up by tag later.
		fragment.show(fm, null);

		return fragment;
	}

	public static DialogFragment newInstance(PeriodChooseParams params) {
		final DialogFragment fragment = new PeriodChooseDialogFragment();
		final Bundle args = new Bundle();

		args.putBundle(EXTRA_PARAMS, params.toBundle());

		fragment.setArguments(args);
		fragment.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment);

		return fragment;
	}

	public PeriodChooseParams params;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// DialogFragment builds the dialog before onCreateView, so getDialog has a window here.
		// The keyboard starts hidden.
		applySoftInputMode();

		View view = inflater.inflate(R.layout.activity_fragmentholder, container, false);

		// The transaction is committed, not run immediately. The replace into fragment_Content
		// happens after this view is returned and attached.
		showContentFragment(createContentFragment());

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Dismissing on every pause means the chooser closes whenever the user leaves the screen.
		dismiss();
	}

	public final void showContentFragment(Fragment fragment) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_Content, fragment);
		transaction.commit();
	}

	public final void applySoftInputMode() {
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public final PeriodChooseBaseFragment createContentFragment() {
		return PeriodChooseByPatternFragment.newInstance(getParams());
	}

	public final PeriodChooseParams getParams() {
		// A null result from loadParamsFromArguments is not cached, so later calls try the
		// arguments again.
		if (params == null) {
			params = loadParamsFromArguments();
		}

		return params;
	}

	public final PeriodChooseParams loadParamsFromArguments() {
		if (getArguments() == null) return null;

		return BaseParams.fromBundle(getArguments().getBundle(EXTRA_PARAMS), PeriodChooseParams.class);
	}
}
