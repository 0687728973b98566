/*
 * Shows an EditNumberWidgetFragment inside a titleless dialog and forwards a ResultReceiver to it.
 * showDialog builds the fragment through newInstance, which packs the widget id, the values
 * serialized to JSON and the receiver into the arguments. onCreateView unpacks them, parses the
 * JSON back into EditNumberValues and hosts a new child EditNumberWidgetFragment in a holder
 * layout. The dialog can be cancelled by tapping outside it, and it dismisses itself whenever it
 * is paused.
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

public class EditNumberWidgetDialogFragment extends DialogFragment {
	
	public static final String EXTRA_WIDGET_ID = "extra_widget_id";
	public static final String EXTRA_VALUES = "extra_values";
	public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";
	
	public static DialogFragment newInstance(int widgetId,EditNumberValues values,ResultReceiver receiver) {
		EditNumberWidgetDialogFragment fragment=new EditNumberWidgetDialogFragment();
		Bundle bundle=new Bundle();
		bundle.putInt(EXTRA_WIDGET_ID, widgetId);
		// The values travel as a JSON string, so EditNumberValues does not need to be Parcelable;
		// onCreateView parses it back with the same Gson setup.
		bundle.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
		
		bundle.putParcelable(EXTRA_RESULT_RECEIVER, receiver);
		fragment.setArguments(bundle);
		fragment.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment);
		return fragment;
	}
	
	public static DialogFragment showDialog(BaseFragmentActivity activity,int widgetId,EditNumberValues values,ResultReceiver receiver) {
		FragmentManager fragmentManager=activity.getSupportFragmentManager();
		DialogFragment dialogFragment=newInstance(widgetId,values, receiver);
		// The tag is null, so each call adds a separate dialog. Callers keep the returned
		// reference to dismiss it later.
		dialogFragment.show(fragmentManager, null);
		return dialogFragment;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Because the dialog dismisses itself on pause, it does not survive backgrounding or a
		// configuration change. It is closed instead of being restored.
		dismiss();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If the id is missing it falls back to 0, and the child fragment then uses "0" as its
		// storage key.
		int widgetId=getArguments().getInt(EXTRA_WIDGET_ID,0);
		
		String valuesString=getArguments().getString(EXTRA_VALUES);
		EditNumberValues values=ParserUtils.newGson().fromJson(valuesString, EditNumberValues.class);
		
		ResultReceiver receiver=getArguments().getParcelable(EXTRA_RESULT_RECEIVER);
		
		View rootView=inflater.inflate(R.layout.activity_fragmentholder, container,false);
		FragmentTransaction fragmentTransaction=getChildFragmentManager().beginTransaction();
		// The edit UI lives in a child fragment, so the same EditNumberWidgetFragment can also be
		// hosted full screen without the dialog.
		fragmentTransaction.replace(R.id.fragment_Content, EditNumberWidgetFragment.newInstance(widgetId,values,receiver));
		fragmentTransaction.commit();
		return rootView;
	}
	
}
