/*
 * Shows KbkChooseFragment inside a titleless dialog and passes it the widget id and a
 * ResultReceiver from the arguments. showDialog creates the dialog through newInstance and shows
 * it without a tag. onCreateView then inflates a holder layout and places the chooser in it as a
 * child fragment. The dialog closes on an outside touch and is dismissed whenever it pauses.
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

public class KbkChooseDialogFragment extends DialogFragment {
	public static final String EXTRA_WIDGET_ID = "extra_widget_id";
	public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";
	
	public static DialogFragment newInstance(int widgetId, ResultReceiver receiver) {
		KbkChooseDialogFragment f = new KbkChooseDialogFragment();
		
		Bundle args = new Bundle();
		args.putInt(EXTRA_WIDGET_ID, widgetId);
		ParserUtils.newGson();
		args.putParcelable(EXTRA_RESULT_RECEIVER, receiver);
		f.setArguments(args);
		
		// The style is set here, before the dialog is created, so STYLE_NO_TITLE takes effect when
		// onCreateDialog builds it.
		f.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);
		return f;
	}
	
	public static DialogFragment showDialog(BaseFragmentActivity context, int widgetId, ResultReceiver receiver) {
		FragmentManager fm = context.getSupportFragmentManager();
		DialogFragment f = newInstance(widgetId, receiver);
		
		f.show(fm, null);
		
		return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);
		
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the keyboard hidden when the dialog opens.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		int widgetId = getArguments().getInt(EXTRA_WIDGET_ID, 0);
		
		ParserUtils.newGson();
		ResultReceiver resultReceiver;
		resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);
		
		View v = inflater.inflate(R.layout.activity_fragmentholder, container, false);
		
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// Using the child fragment manager ties the chooser's lifetime to this dialog.
		ft.replace(R.id.fragment_Content, KbkChooseFragment.newInstance(widgetId, resultReceiver));
		ft.commit();
		
		return v;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Dismissing on pause means the dialog does not outlive its host moving to the background
		// or being recreated.
		dismiss();
	}
}
