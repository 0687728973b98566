/*
 * Dialog that hosts the recipient editor for the tablet flow. showDialog builds it with the widget
 * id, the values serialized to JSON and a ResultReceiver as arguments. onCreateView inflates a
 * holder layout and places EditPoluchatelWidgetFragment in it as a child fragment with those
 * values and that receiver. The dialog closes on a touch outside and dismisses itself whenever it
 * pauses.
 */
package ru.raltenor.ux.ib.pay.opers;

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

public class EditPoluchatelWidgetDialogFragment extends DialogFragment  {
	public static final String EXTRA_WIDGET_ID = "extra_widget_id";
	public static final String EXTRA_VALUES = "extra_values";
	public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";

	public static DialogFragment newInstance(int widgetId, EditPoluchatelValues values, ResultReceiver resultReceiver) {
		EditPoluchatelWidgetDialogFragment frag = new EditPoluchatelWidgetDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_WIDGET_ID, widgetId);
		bundle.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
		bundle.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
		frag.setArguments(bundle);

		// Title-less style with the app's dialog_fragment theme, set before the dialog is shown.
		frag.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment);

		return frag;
	}

	public static DialogFragment showDialog(final BaseFragmentActivity context, int widgetId, EditPoluchatelValues values, ResultReceiver receiver){
		FragmentManager manager = context.getSupportFragmentManager();
		DialogFragment frag = newInstance(widgetId, values, receiver);
		// Shown without a tag, so callers reach it only through the returned reference.
		frag.show(manager, null);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments are parsed again on each view creation, and the child fragment is replaced
		// each time rather than reused.
		int widgetId = getArguments().getInt(EXTRA_WIDGET_ID, 0);
		String json = getArguments().getString(EXTRA_VALUES);
		EditPoluchatelValues values = ParserUtils.newGson().fromJson(json, EditPoluchatelValues.class);
		ResultReceiver resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);

		View rootView = inflater.inflate(R.layout.activity_fragmentholder, container, false);

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_Content, EditPoluchatelWidgetFragment.newInstance(widgetId, values, resultReceiver));
		ft.commit();

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Any pause, such as the app going to the background or a rotation, closes the dialog, so
		// it does not outlive such events.
		dismiss();
	}
}
