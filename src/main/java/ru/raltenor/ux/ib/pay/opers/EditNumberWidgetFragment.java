/*
 * Edits the number string of an EditNumberValues and stores the result under the widget id.
 * onCreate reads the arguments: the widget id, the values as JSON and an optional ResultReceiver.
 * onCreateView puts the number into an EditText. On every pause, and when the save button is
 * pressed with a receiver on a tablet, saveResult copies the text into values and hands the JSON
 * to TaskExecutor, which writes it to RaltenorContract.AdditionData with the widget id as key.
 * After saving, a tablet sends RESULT_RECEIVER_SUBMIT to the receiver; on a handset the button
 * finishes the host activity, and that pause triggers the save.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;

public class EditNumberWidgetFragment extends BaseFragment {
	
	/**
	 * This result code is sent after a tablet save. Listeners compare against it before closing
	 * their dialog and rereading the stored values.
	 */
	public static final int RESULT_RECEIVER_SUBMIT=10;
	
	public static final String EXTRA_WIDGET_ID = "extra_widget_id";
	public static final String EXTRA_VALUES = "extra_values";
	public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";
	
	/**
	 * Converted with String.valueOf, this becomes the AdditionData key. For example, 42 becomes
	 * "42".
	 */
	public int widgetId;
	public EditNumberValues values;
	public EditText numberInput;
	
	public ResultReceiver resultReceiver;
	
	@Override
	public void onRemoteFinished(int resultCode, Bundle data) {
	}
	
	@Override
	public void onRemoteRunning(int resultCode, Bundle data) {
	}
	
	@Override
	public void onRemoteError(int resultCode, Bundle data) {
	}
	
	public static Fragment newInstance(int widgetId,EditNumberValues values,ResultReceiver receiver) {
		Fragment fragment=new EditNumberWidgetFragment();
		Bundle bundle=new Bundle();
		bundle.putInt(EXTRA_WIDGET_ID, widgetId);
		// Null values leave the key out entirely. onCreate then falls back to a new
		// EditNumberValues instead of parsing.
		if (values!=null) {
			bundle.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
		}
		bundle.putParcelable(EXTRA_RESULT_RECEIVER, receiver);
		
		fragment.setArguments(bundle);
		return fragment;
	}
	/**
	 * This variant carries no receiver. With it, the save button's tablet branch finds a null
	 * receiver and does nothing, and only onPause saves.
	 */
	public static Fragment newInstance(int widgetId,EditNumberValues values) {
		Fragment fragment=new EditNumberWidgetFragment();
		Bundle bundle=new Bundle();
		bundle.putInt(EXTRA_WIDGET_ID, widgetId);
		if (values!=null) {
			bundle.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
		}
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments()!=null) {
			// A missing EXTRA_VALUES key yields empty values, so the EditText starts from
			// values.number of a new instance.
			if (getArguments().containsKey(EXTRA_VALUES)) {
				String valuesString=getArguments().getString(EXTRA_VALUES);
				values=ParserUtils.newGson().fromJson(valuesString, EditNumberValues.class);
			}else {
				values=new EditNumberValues();
			}
			if (getArguments().containsKey(EXTRA_WIDGET_ID)) {
				widgetId=getArguments().getInt(EXTRA_WIDGET_ID);
			}
			if (getArguments().containsKey(EXTRA_RESULT_RECEIVER)) {
				resultReceiver=getArguments().getParcelable(EXTRA_RESULT_RECEIVER);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.fragment_edittypeandnumberwidget, container,false);
		
		numberInput=(EditText) rootView.findViewById(R.id.editText_numberDocument);
		// values is set in onCreate whenever the fragment has arguments, and both factories always
		// provide them.
		numberInput.setText(values.number);
		
		rootView.findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isTablet()) {
					if (getResultReceiver(EditNumberWidgetFragment.this)!=null) {
						// The save is requested before notifying, so the JSON write is handed off
						// with the current text before the receiver reacts.
						saveResultOf(EditNumberWidgetFragment.this);
						getResultReceiver(EditNumberWidgetFragment.this).send(RESULT_RECEIVER_SUBMIT, new Bundle());
					}
				}else {
					// Finishing the activity pauses this fragment, so onPause performs the save on
					// the handset path.
					finishFragmentActivity();
				}
				
			}
		});
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause keeps the typed text even when the user leaves without pressing
		// save.
		saveResult();
	}
	
	public final void saveResult() {
		// This reads numberInput, so saveResult can only run after onCreateView has created the
		// view.
		values.number=numberInput.getText().toString();
		final String key=String.valueOf(widgetId);
		final String value=ParserUtils.newGson().toJson(values);
		TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
			
			@Override
			public void run(Object... args) {
				Activity context=(Activity) args[0];
				// The arguments arrive in the order given to execute: the activity, the key, then
				// the JSON.
				RaltenorContract.AdditionData.putString(context, (String)args[1],(String)args[2]);
			}
		}, getActivity(), key,value);
	}
	
	/**
	 * These static accessors let the anonymous click listener reach the fields through the outer
	 * instance.
	 */
	public static ResultReceiver getResultReceiver(EditNumberWidgetFragment fragment) {
		return fragment.resultReceiver;
	}
	
	public static void saveResultOf(EditNumberWidgetFragment fragment) {
		fragment.saveResult();
	}
	
}
