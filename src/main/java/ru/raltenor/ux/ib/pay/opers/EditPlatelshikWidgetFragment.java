/*
 * Edits a payer's INN, name and debit account for the widget identified by widgetId, starting from
 * values passed in as a serialized argument. The view fills its fields from those values, asks
 * RaltenorContract.Ticket for an INN in the background and offers it as a single autocomplete
 * suggestion. saveResult copies the entered data back into values and stores it as JSON in
 * RaltenorContract.AdditionData under the widget id, both on every pause and, on tablets, on Save.
 * After a tablet Save the optional ResultReceiver gets RESULT_RECEIVER_SUBMIT, while on phones
 * Save calls finishFragmentActivity.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.pay.AccountChooseWidget;

public class EditPlatelshikWidgetFragment extends BaseFragment{
	/**
	 * Working copy of the payer data: the EXTRA_INFO argument when one was given, otherwise a
	 * fresh instance. saveResult overwrites its inn and account from the views.
	 */
	public EditPlatelshikValues values;
	public int widgetId;
	public static final String EXTRA_WIDGET_ID = "extra_widget_id";
	public static final String EXTRA_INFO = "extra_info";
	public static final String EXTRA_RESULT_RECEIVER = "extra_result_receiver";
	/**
	 * Result code sent through resultReceiver once a tablet Save has stored the values.
	 */
	public static final int RESULT_RECEIVER_SUBMIT = 10;

	public EditText innEdit;
	public TextView nameView;
	/**
	 * Same view object as innEdit, cast to AutoCompleteTextView so the background INN lookup can
	 * attach a suggestion adapter. The layout's INN field must therefore be an
	 * AutoCompleteTextView.
	 */
	public volatile AutoCompleteTextView innSuggestView;
	public AccountChooseWidget accountWidget;
	public ResultReceiver resultReceiver;

	public static Fragment newInstance(int widgetId, OutsidePayRubValuesValidator info) {
		Fragment frag = new EditPlatelshikWidgetFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_WIDGET_ID, widgetId);
		if (info != null)
			bundle.putSerializable(EXTRA_INFO, info);
		frag.setArguments(bundle);

		return frag;
	}

	public static Fragment newInstance(int widgetId, OutsidePayRubValuesValidator info, ResultReceiver resultReceiver) {
		Fragment frag = new EditPlatelshikWidgetFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_WIDGET_ID, widgetId);
		if (info != null)
			bundle.putSerializable(EXTRA_INFO, info);
		// The receiver is put in even when null; onCreate reads it back, and the tablet Save
		// handler does nothing while it is null.
		bundle.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
		frag.setArguments(bundle);

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only tablets ask BaseFragment to recreate the view on configuration changes.
		if (isTablet()) {
			setHasRecreateViewOnConfigurationChange(true);
		}

		if (getArguments() != null) {
			if (getArguments().containsKey(EXTRA_INFO)) {
				values = (EditPlatelshikValues) (getArguments().getSerializable(EXTRA_INFO));
			} else {
				values = new EditPlatelshikValues();
			}
			if (getArguments().containsKey(EXTRA_WIDGET_ID)) {
				widgetId = getArguments().getInt(EXTRA_WIDGET_ID);
			}
			if (getArguments().containsKey(EXTRA_RESULT_RECEIVER)) {
				resultReceiver = getArguments().getParcelable(EXTRA_RESULT_RECEIVER);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_editplatelshikwidget, container, false);

		innEdit = (EditText) root.findViewById(R.id.editText_inn);
		innSuggestView = (AutoCompleteTextView) innEdit;
		nameView = (TextView) root.findViewById(R.id.editText_naimenovanie);

		// The callback runs in the background, so the UI work is posted with runOnUiThread and
		// checks getActivity() again there, because the fragment may be detached by then.
		RaltenorContract.Ticket.getTicketINN(getActivity(), new RaltenorContract.Ticket.Callback<String>() {
			@Override
			public void callbackInBackground(Context context, String data) {
				if (!TextUtils.isEmpty(data)) {
					values.inn = data;
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (getActivity() == null) {
									return;
								}
								String[] sug = new String[] { values.inn.toUpperCase() };
								ArrayAdapter<String> suggestionsAdapter = new ArrayAdapter<String>(getActivity(),
										android.R.layout.simple_list_item_1, sug);
								innSuggestView.setAdapter(suggestionsAdapter);

								// The ticket INN fills the field only if it is still empty;
								// otherwise it is just offered as a suggestion.
								if (innEdit.getText().length() == 0) {
									innEdit.setText(values.inn);
								}
							}
						});
					}
				}
			}
		});

		// Only a non-empty stored INN replaces the field text.
		if (!TextUtils.isEmpty(values.inn))
			innEdit.setText(values.inn);
		nameView.setText(values.name);

		accountWidget = (AccountChooseWidget) root.findViewById(R.id.account_schet_spisaniniya);
		accountWidget.setAccount(values.account);

		root.findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On tablets the JSON is also written synchronously here, after saveResult has
				// queued its background write, so the entry is stored before the receiver is
				// signalled.
				if (isTablet()) {
					if (resultReceiver != null) {
						saveResult();
						RaltenorContract.AdditionData.putString(getActivity(), String.valueOf(widgetId), ParserUtils.newGson().toJson(values));
						resultReceiver.send(RESULT_RECEIVER_SUBMIT, new Bundle());
					}
				} else {
					finishFragmentActivity();
				}
			}
		});

		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
		saveResult();
	}

	/**
	 * Copies the INN text and, when an account is chosen, its code into values, then serializes
	 * values to JSON on the calling thread. The AdditionData write runs through TaskExecutor with
	 * the activity, key and JSON as args, keyed by the widget id as a string: widgetId 42 is
	 * stored under "42". With no account selected, the previous account stays.
	 */
	public final void saveResult() {
		values.inn = innEdit.getText().toString();
		if (accountWidget.getAcc() != null)
			values.account = accountWidget.getAcc().code;

		String key = String.valueOf(widgetId);
		String value = ParserUtils.newGson().toJson(values);
		TaskExecutor.execute(new TaskExecutor.TaskRunnable() {
			@Override
			public void run(Object... args) {
				RaltenorContract.AdditionData.putString((Activity) args[0], (String) args[1], (String) args[2]);
			}
		}, getActivity(), key, value);
	}

	/**
	 * The remote-call callbacks from BaseFragment are left empty.
	 */
	@Override
	public void onRemoteRunning(int code, Bundle bundle) {
	}

	@Override
	public void onRemoteFinished(int code, Bundle bundle) {
	}

	@Override
	public void onRemoteError(int code, Bundle bundle) {
	}
}
