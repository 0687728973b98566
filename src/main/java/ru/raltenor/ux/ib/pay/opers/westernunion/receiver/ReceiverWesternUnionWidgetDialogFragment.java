/*
 * Shows the receiver editor fragment inside a dialog with no title. newInstance puts the widget
 * id, the values as JSON and a ResultReceiver into the arguments, and showDialog builds such a
 * dialog and shows it on the activity's support fragment manager. onCreateView parses the values
 * back and places a ReceiverWesternUnionWidgetFragment into the dialog's own layout.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.receiver;

import android.app.Dialog;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.ib.pay.opers.EditPoluchatelValues;

public class ReceiverWesternUnionWidgetDialogFragment extends DialogFragment {

	public static final String EXTRA_WIDGET_ID = "extra_widget_id";
	public static final String EXTRA_VALUES = "extra_values";
	public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

	public static DialogFragment newInstance(int widgetId,
			EditPoluchatelValues values, ResultReceiver resultReceiver) {
		ReceiverWesternUnionWidgetDialogFragment dialog = new ReceiverWesternUnionWidgetDialogFragment();
		Bundle data = new Bundle();
		data.putInt(EXTRA_WIDGET_ID, widgetId);
		// The JSON written from EditPoluchatelValues is parsed back as ReceiverWesternValues in
		// onCreateView.
		data.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
		data.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
		dialog.setArguments(data);
		dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);
		return dialog;
	}

	public static DialogFragment showDialog(BaseFragmentActivity activity,
			int widgetId, EditPoluchatelValues values,
			ResultReceiver resultReceiver) {
		FragmentManager fManager = activity.getSupportFragmentManager();
		DialogFragment dialog = newInstance(widgetId, values, resultReceiver);
		// A null tag means this dialog cannot be found again by tag through the fragment manager.
		dialog.show(fManager, null);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int widgetId = getArguments().getInt(EXTRA_WIDGET_ID, 0);
		String json = getArguments().getString(EXTRA_VALUES);
		ReceiverWesternValues values = ParserUtils.newGson().fromJson(json,
				ReceiverWesternValues.class);
		ResultReceiver resultReceiver = (ResultReceiver) getArguments().getParcelable(
				EXTRA_RESULT_RECEIVER);
		View v = inflater.inflate(R.layout.activity_fragmentholder, container,
				false);
		// The child fragment manager ties the nested editor to this dialog, so it is created and
		// removed together with it.
		FragmentManager f = getChildFragmentManager();
		FragmentTransaction fTransaction = f.beginTransaction();
		fTransaction.replace(R.id.fragment_Content,
				ReceiverWesternUnionWidgetFragment.newInstance(widgetId,
						values));
		fTransaction.commit();
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing on every pause means the dialog never stays open after the screen goes to the
		// background.
		dismiss();
	}

}
