/*
 * Dialog form of the bank search, used where the widget opens the search in place. It carries a
 * widget id and a ResultReceiver in its arguments. Once its view is built, it nests a search
 * fragment given both, so the fragment can signal the caller after a bank has been stored. The
 * dialog closes on a touch outside and dismisses itself whenever it is paused.
 */
package ru.raltenor.ux.ib.pay;

import android.app.Dialog;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;

public class BicChooseDialogFragment extends DialogFragment
{

	public static final String EXTRA_WIDGET_ID = "extra_widget_id";
	public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

	public static DialogFragment newInstance(int widgetId, ResultReceiver resultReceiver)
	{
		DialogFragment result = new BicChooseDialogFragment();
		Bundle b = new Bundle();
		b.putInt(EXTRA_WIDGET_ID, widgetId);
		ParserUtils.newGson();
		b.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
		result.setArguments(b);
		result.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);
		return result;
	}

	/**
	 * Shows the dialog with no tag on the activity's fragment manager and returns it so the caller
	 * can dismiss it later.
	 */
	public static DialogFragment showDialog(BaseFragmentActivity fragmentActivity, int widgetId, ResultReceiver listener)
	{
		FragmentManager fm = fragmentActivity.getSupportFragmentManager();
		DialogFragment dialog = BicChooseDialogFragment.newInstance(widgetId, listener);
		dialog.show(fm, null);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog result = super.onCreateDialog(savedInstanceState);
		result.setCanceledOnTouchOutside(true);

		return result;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		int widgetId = getArguments().getInt(EXTRA_WIDGET_ID, 0);
		ResultReceiver listener  = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);

		View result = inflater.inflate(R.layout.activity_fragmentholder, container, false);
		// The child fragment manager is used because the search fragment lives inside this
		// dialog's own layout rather than in the activity.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_Content, BicChooseFragment.newInstance(widgetId, listener));
		transaction.commit();
		return result;
	}

	/**
	 * Any pause, such as leaving the screen, closes the dialog, so the search has to be opened
	 * again from the widget.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		dismiss();
	}
}
