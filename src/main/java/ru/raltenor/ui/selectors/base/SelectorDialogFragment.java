/*
 * Shows a cancelable dialog that hosts a selection list for a given SelectParams. showDialog
 * builds the fragment through newInstance, which stores the params as a Bundle under EXTRA_PARAMS,
 * and then adds it with a commit that tolerates state loss. onCreate rebuilds params from that
 * Bundle, onCreateView hides the keyboard and inflates a holder layout, and onViewCreated puts a
 * SelectFragment built from params into that layout. params must therefore be restored in onCreate
 * before onViewCreated runs.
 */
package ru.raltenor.ui.selectors.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseParams;

public class SelectorDialogFragment<T extends SelectableModel> extends DialogFragment {

	public static final String EXTRA_PARAMS = "extra_params";

	/**
	 * Stays null when the arguments lack EXTRA_PARAMS, and is then passed on as is to
	 * SelectFragment.newInstance.
	 */
	public SelectParams<T> params;

	public SelectorDialogFragment() {
		super();
	}

	public static void addFragment(@NonNull BaseFragmentActivity activity, DialogFragment fragment) {
		FragmentManager manager = activity.getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		// The fragment is added with no container and no tag, so DialogFragment shows it in its
		// own dialog window.
		ft.add(fragment, null);
		// Commits even after the activity has saved its state, which avoids an
		// IllegalStateException, but the transaction can then be lost on restore.
		ft.commitAllowingStateLoss();
	}

	public static <T extends SelectableModel> SelectorDialogFragment newInstance(SelectParams<T> params) {
		Bundle arguments = new Bundle();
		SelectorDialogFragment<T> fragment = new SelectorDialogFragment<>();
		fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);
		arguments.putBundle(EXTRA_PARAMS, params.toBundle());
		fragment.setArguments(arguments);
		return fragment;
	}

	public static <T extends SelectableModel> DialogFragment showDialog(@Nullable BaseFragmentActivity activity, SelectParams<T> params) {
		// Returns null when there is no activity or the activity is finishing, so callers must
		// handle a null result.
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		try {
			DialogFragment fragment = SelectorDialogFragment.newInstance(params);
			fragment.setCancelable(true);
			addFragment(activity, fragment);
			return fragment;
		} catch (Exception e) {
			Logger.e(e);
			return null;
		}
	}

	public final void showContent() {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Uses the child manager so the list lives and dies with the dialog, and replace keeps a
		// single content fragment in the container.
		transaction.replace(R.id.fragment_Content, createContentFragment());
		transaction.commit();
	}

	public final Fragment createContentFragment() {
		return SelectFragment.newInstance(params);
	}

	public final void adjustSoftInputMode() {
		Window window = getDialog().getWindow();
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null && arguments.containsKey(EXTRA_PARAMS)) {
			params = BaseParams.fromBundle(arguments.getBundle(EXTRA_PARAMS), SelectParams.class);
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Together with setCancelable(true) in showDialog, a tap outside the dialog cancels it.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		adjustSoftInputMode();
		return inflater.inflate(R.layout.activity_fragmentholder, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showContent();
	}

}
