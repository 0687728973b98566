/*
 * Body of CauseWidgetActivity. It rebuilds a CauseWidgetBehavior from its arguments, shows the
 * labels and values in a CauseWidgetInline, and saves whatever the widget holds each time it
 * pauses. The next button finishes the activity only after validation; that finish pauses the
 * fragment, and the pause writes the values back.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragment;

/**
 * Экран обертка для CauseWidgetInline
 */

public class CauseWidgetFragment extends BaseFragment {
	public static final String TAG = CauseWidgetFragment.class.getSimpleName();

	public CauseWidget.CauseWidgetBehavior behavior;

	public CauseWidgetInline widget;

	public static CauseWidgetFragment newInstance(CauseFields conditionsFields, CauseValues conditionsValuesParameter, int widgetId){
		CauseWidgetFragment fragment = new CauseWidgetFragment();
		Bundle bundle = CauseWidget.CauseWidgetBehavior.buildArgs(conditionsFields, conditionsValuesParameter, widgetId);
		fragment.setArguments(bundle);
		return fragment;
	}

	public final void applyValues() {
		widget.setCauseValues(behavior.causeValues);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		behavior = new CauseWidget.CauseWidgetBehavior(getArguments());
		setHasOptionsMenu(true);
	}

	@Override
	public void onRemoteRunning(int requestCode, Bundle extras) {

	}

	@Override
	public void onRemoteFinished(int requestCode, Bundle extras) {

	}

	@Override
	public void onRemoteError(int requestCode, Bundle extras) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_causewidget, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause, including back navigation, so edits that never passed validation
		// are saved as well. It relies on widget, which is assigned in onViewCreated.
		behavior.save(getActivity(), widget.getCauseValues());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		widget = (CauseWidgetInline) getView().findViewById(R.id.causeWidget);
		widget.setCauseFields(behavior.causeFields);
		widget.setOnButtonNextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (widget.validate()){
					getActivity().finish();
				}
			}
		});

		// Fills the widget from behavior.causeValues, which on first show are the values passed in
		// from the CauseWidget.
		applyValues();
	}

}
