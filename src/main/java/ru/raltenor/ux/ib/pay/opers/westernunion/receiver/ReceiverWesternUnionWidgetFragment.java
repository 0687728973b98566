/*
 * Edits a Western Union receiver with country, state and city pickers, three name fields and a
 * checkbox for the Spanish naming format. Initial values arrive as JSON in the arguments and fill
 * the pickers and fields in onCreateView. Every onPause copies the screen back into values and
 * stores their JSON in RaltenorContract.AdditionData under the widget id as a string, where
 * ReceiverWesternUnionWidget.readValues picks it up. Choosing a country resets the state and city
 * pickers, choosing a state narrows the city picker, and name input is transliterated as it is
 * typed.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.westernunion.DestinationCountry;
import ru.raltenor.io.resp.pay.westernunion.State;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ui.selectors.western.CityWidget;
import ru.raltenor.ui.selectors.western.DestinationCountryWidget;
import ru.raltenor.ui.selectors.western.StateWidget;
import ru.raltenor.ui.selectors.western.listeners.DestinationCountrySelectedListener;
import ru.raltenor.ui.selectors.western.listeners.StateSelectedListener;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.PhrasesUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;

/***
 * Фрагмент настройки данных получателя Western Union перевода
 *
 */
public class ReceiverWesternUnionWidgetFragment extends BaseFragment implements DestinationCountrySelectedListener, StateSelectedListener
{
	public static final String EXTRA_WIDGET_ID = "widget_id";
	/**
	 * This value differs from the same-named constants in the activity and the dialog, so the
	 * arguments have to be built through newInstance.
	 */
	public static final String EXTRA_VALUES = "extra_vales";

	/**
	 * Set in onCreate; a missing arguments bundle or a missing JSON entry gives an empty object.
	 */
	public ReceiverWesternValues values;
	/**
	 * Key under which saveResult stores the result; it stays 0 when the argument is absent.
	 */
	public int widgetId;

	public Button submitButton;
	public DestinationCountryWidget countryWidget;
	public StateWidget stateWidget;
	public CityWidget cityWidget;
	public EditText firstNameEdit;
	public EditText lastNameEdit;
	public TextView lastNameTitle;
	public EditText middleNameEdit;
	public CheckBox checkbox;
	public View checkboxLayout;
	/**
	 * One watcher instance serves all three name fields and reaches them through the enclosing
	 * fragment.
	 */
	public TextWatcher textWatcher = new TranslitWatcher();
	public TextView middleNameTitle;

	public static ReceiverWesternUnionWidgetFragment newInstance(int widgetId, ReceiverWesternValues values)
	{
		Bundle args = new Bundle();
		ReceiverWesternUnionWidgetFragment fragment = new ReceiverWesternUnionWidgetFragment();
		args.putInt(EXTRA_WIDGET_ID, widgetId);
		// Null values are left out of the arguments, and onCreate then starts from an empty
		// object.
		if (values != null)
			args.putString(EXTRA_VALUES, ParserUtils.newGson().toJson(values));

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			String json = getArguments().getString(EXTRA_VALUES);
        	values = json != null ? ParserUtils.newGson().fromJson(json, ReceiverWesternValues.class) : new ReceiverWesternValues();
		}
		else
        	values = new ReceiverWesternValues();
		if (getArguments().containsKey(EXTRA_WIDGET_ID))
			widgetId = getArguments().getInt(EXTRA_WIDGET_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_receiver_westernunion, container, false);

		countryWidget = (DestinationCountryWidget)view.findViewById(R.id.destinationCountryWidget); 
		stateWidget = (StateWidget)view.findViewById(R.id.stateWidget);
		countryWidget.setSelectedListener(this);
		stateWidget.setSelectedListener(this);
		cityWidget = (CityWidget)view.findViewById(R.id.cityWidget);
		firstNameEdit = (EditText)view.findViewById(R.id.et_firstname);
		lastNameTitle = (TextView)view.findViewById(R.id.tv_lastname);
		lastNameEdit = (EditText)view.findViewById(R.id.et_lastname);
		middleNameTitle = (TextView)view.findViewById(R.id.tv_middlename);
		middleNameEdit = (EditText)view.findViewById(R.id.et_middlename);
		submitButton = (Button) view.findViewById(R.id.submit);
		checkbox = (CheckBox)view.findViewById(R.id.checkbox);
		checkboxLayout = view.findViewById(R.id.ll_checkbox);

		// Sets the labels before any listener is attached; the later setChecked call runs the
		// change listener again if it changes the checkbox state.
		updateNameLabels();

		// The whole row toggles the checkbox; the change listener and the explicit call both
		// refresh the labels.
		checkboxLayout.setOnClickListener(view1 -> {
            checkbox.setChecked(!checkbox.isChecked());
            updateNameLabels();
        });

		checkbox.setOnCheckedChangeListener((compoundButton, b) -> updateNameLabels());

		submitButton.setOnClickListener(view12 -> finishFragmentOrRemoveHimself());

		countryWidget.setData(values.destinationCountry);
		stateWidget.setData(values.state);
		cityWidget.setData(values.city);
		firstNameEdit.setText(values.firstName);
		lastNameEdit.setText(values.lastName);
		// The middle field holds the mother name in the Spanish format and the middle name
		// otherwise, matching how saveResult splits it again.
		middleNameEdit.setText(values.spainFormat ? values.motherName : values.middleName);
		checkbox.setChecked(values.spainFormat);

		// Watchers are attached only after the initial setText calls, so stored text is shown
		// without being run through transliteration.
		firstNameEdit.addTextChangedListener(textWatcher);
		lastNameEdit.addTextChangedListener(textWatcher);
		middleNameEdit.addTextChangedListener(textWatcher);

		return view;
	}

	public final void updateNameLabels() {
		// Unchecked means the regular format of last name and middle name; checked switches both
		// titles and hints to father name and mother name.
		if(!checkbox.isChecked()) {
			lastNameTitle.setText(R.string.lastname);
			lastNameEdit.setHint(R.string.hint_lastname_receiver);
			middleNameTitle.setText(R.string.middlename);
			middleNameEdit.setHint(R.string.hint_middlename_receiver);
		}
		else {
			lastNameTitle.setText(R.string.fathername);
			lastNameEdit.setHint(R.string.hint_fathername_receiver);
			middleNameTitle.setText(R.string.mothername);
			middleNameEdit.setHint(R.string.hint_mothername_receiver);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Saving on pause rather than on submit stores the current input however the screen is
		// left.
		saveResult();
	}

	@Override
	public void onRemoteError(int resultCode, Bundle resultData)
	{
	}

	@Override
	public void onRemoteFinished(int resultCode, Bundle resultData)
	{
	}

	@Override
	public void onRemoteRunning(int resultCode, Bundle resultData)
	{
	}

	@Override
	public void onSelectedDestinationCountry(DestinationCountry destinationCountry)
	{
		// A null selection leaves the dependent pickers as they were.
		if (destinationCountry != null)
		{
			stateWidget.setVisibility(destinationCountry.getNeedState() ? View.VISIBLE : View.GONE);
			cityWidget.setVisibility(destinationCountry.getNeedCity() ? View.VISIBLE : View.GONE);
			// Both dependent pickers are pointed at the new country and cleared, and the city's
			// state code is dropped so that a state from the previous country no longer filters
			// the cities.
			stateWidget.setCountryCode(destinationCountry.getCountryCode());
			stateWidget.setData(null);
			cityWidget.setCountryCode(destinationCountry.getCountryCode());
			cityWidget.setData(null);
			cityWidget.setStateCode(null);
		}
	}

	@Override
	public void onSelectedState(State state)
	{
		// Only the city picker follows the state; a null state keeps the previous state code.
		if (state != null)
		{
			cityWidget.setStateCode(state.getStateCode());
		}
	}

	public final void saveResult()
	{
		values.destinationCountry = countryWidget.getData();
		values.state = stateWidget.getData();
		values.city = cityWidget.getData();
		values.firstName = firstNameEdit.getText().toString();
		values.spainFormat = checkbox.isChecked();
		values.lastName = lastNameEdit.getText().toString();
		// The checkbox decides which of middleName and motherName is kept: for example, with the
		// box checked and "Garcia" in the middle field, motherName becomes "Garcia" and middleName
		// becomes null.
		if(values.spainFormat) {
			values.middleName = null;
			values.motherName = middleNameEdit.getText().toString();
		}
		else {
			values.motherName = null;
			values.middleName = middleNameEdit.getText().toString();
		}
		String widgetKey = String.valueOf(widgetId);
		// The values are serialized here, so the task below writes this snapshot even if values
		// change afterwards.
		String json = ParserUtils.newGson().toJson(values);

		// The activity, the key and the JSON are passed as params 0, 1 and 2 in that order and
		// cast back inside run.
		TaskExecutor.execute(new TaskExecutor.TaskRunnable()
		{
			@Override
			public void run(Object... params)
			{
				Activity activity = (Activity) params[0];
				String key = (String) params[1];
				String json = (String) params[2];
				RaltenorContract.AdditionData.putString(activity, key, json);
			}
		}, getActivity(), widgetKey, json);
	}

	/** Транслитерирует введённый текст в полях имени */
	public class TranslitWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Detaching the watcher from all three fields first stops the replace below from
			// calling afterTextChanged again, which would otherwise repeat endlessly.
			lastNameEdit.removeTextChangedListener(this);
			firstNameEdit.removeTextChangedListener(this);
			middleNameEdit.removeTextChangedListener(this);
			// Replaces the whole text, from 0 to its length, with its PhrasesUtils.translit form,
			// whatever part was just typed.
			s.replace(0, s.toString().length(), PhrasesUtils.translit(s.toString()));
			lastNameEdit.addTextChangedListener(this);
			firstNameEdit.addTextChangedListener(this);
			middleNameEdit.addTextChangedListener(this);
		}
	}
}
