/*
 * Dialog wrapper used on tablets to edit payer values in place. showDialog calls newInstance,
 * which stores the widget id, the values as JSON and the widget's ResultReceiver in the arguments,
 * then shows the dialog. onCreateView reads those arguments back and hosts a child
 * EditPlatelshikWidgetFragment. That fragment gets the receiver, so its submit result reaches the
 * widget that opened the dialog. Touching outside cancels the dialog, and pausing dismisses it.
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

public class EditPlatelshikWidgetDialogFragment extends DialogFragment {
	
	public static final String EXTRA_WIDGET_ID = "extra_widget_id";
	public static final String EXTRA_VALUES = "extra_values";
	public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";
	
	public static DialogFragment newInstance(int widgetId,EditPlatelshikValues values,ResultReceiver receiver) {
		EditPlatelshikWidgetDialogFragment fragment=new EditPlatelshikWidgetDialogFragment();
		Bundle bundle=new Bundle();
		bundle.putInt(EXTRA_WIDGET_ID, widgetId);
		// The values are serialized to JSON here and parsed again in onCreateView.
		bundle.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
		
		bundle.putParcelable(EXTRA_RESULT_RECEIVER, receiver);
		fragment.setArguments(bundle);
		fragment.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment);
		return fragment;
	}
	
	public static DialogFragment showDialog(BaseFragmentActivity activity,int widgetId,EditPlatelshikValues values,ResultReceiver receiver) {
		FragmentManager fragmentManager=activity.getSupportFragmentManager();
		DialogFragment dialogFragment=newInstance(widgetId,values, receiver);
		// The tag is null, so repeated calls add separate dialogs. EditPlatelshikWidget keeps the
		// returned reference so it can dismiss the dialog.
		dialogFragment.show(fragmentManager, null);
		return dialogFragment;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dismissing on pause means the dialog is not restored after backgrounding or a
		// configuration change.
		dismiss();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Tapping outside cancels the dialog without sending RESULT_RECEIVER_SUBMIT, so the widget
		// is not refreshed through the receiver.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A missing id falls back to 0, which makes "0" the storage key the child fragment uses.
		int widgetId=getArguments().getInt(EXTRA_WIDGET_ID,0);
		
		String valuesString=getArguments().getString(EXTRA_VALUES);
		EditPlatelshikValues values=ParserUtils.newGson().fromJson(valuesString, EditPlatelshikValues.class);
		
		ResultReceiver receiver=getArguments().getParcelable(EXTRA_RESULT_RECEIVER);
		
		View rootView=inflater.inflate(R.layout.activity_fragmentholder, container,false);
		FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
		// The receiver is passed down so the child fragment's submit reaches EditPlatelshikWidget
		// directly.
		fragmentTransaction.replace(R.id.fragment_Content, EditPlatelshikWidgetFragment.newInstance(widgetId,values,receiver));
		fragmentTransaction.commit();
		return rootView;
	}
}
