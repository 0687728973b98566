/*
 * Screen version of the form, hosted by the activity. newInstance stores the values and widget id
 * as arguments through buildArgs. onCreate rebuilds the behavior from them, and onViewCreated
 * fills the inline widget. Unlike the dialog, saving happens in onPause, so leaving the screen by
 * any route stores the current fields. Next only validates and then finishes the activity, which
 * in turn reaches onPause. The three remote callbacks do nothing.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragment;

public class UnauthorizedTransactionsWidgetFragment extends BaseFragment {
	public static final String TAG = UnauthorizedTransactionsWidgetFragment.class.getSimpleName();
	
	public UnauthorizedTransactionsWidgetInline widget;
	public UnauthorizedTransactionsWidget.UnauthorizedTransactionsWidgetBehavior behavior;
	
	public static UnauthorizedTransactionsWidgetFragment newInstance(UnauthorizedValues unauthorizedValues, int widgetId) {
		UnauthorizedTransactionsWidgetFragment widgetFragment = new UnauthorizedTransactionsWidgetFragment();

		widgetFragment.setArguments(UnauthorizedTransactionsWidget.UnauthorizedTransactionsWidgetBehavior.buildArgs(unauthorizedValues, widgetId));
		return widgetFragment;
	}
	
	public final void applyValuesToWidget() {
		widget.setUnauthorizedValues(behavior.unauthorizedValues);
	}

	@Override
	public void onRemoteRunning(int resultCode, Bundle resultData) {
		
	}
	
	@Override
	public void onRemoteError(int resultCode, Bundle resultData) {
		
	}
	
	@Override
	public void onRemoteFinished(int resultCode, Bundle resultData) {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		behavior = new UnauthorizedTransactionsWidget.UnauthorizedTransactionsWidgetBehavior(getArguments());
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_unauthorizedtransactionswidget, container, false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The save runs without validation, so incomplete or empty fields are stored as typed. It
		// relies on widget having been set in onViewCreated.
		behavior.save(getActivity(), widget.getUnauthorizedValues());
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		widget = (UnauthorizedTransactionsWidgetInline) view.findViewById(R.id.unauthorizedTransactionsWidget);

		widget.setOnButtonNextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getWidget(UnauthorizedTransactionsWidgetFragment.this).validate()) {
					// Finishing the activity pauses this fragment, and that pause is where the
					// data is saved. If validation fails, the field errors show and the screen
					// stays open.
					getActivity().finish();
				}
			}
		});

		applyValuesToWidget();
	}

	public static UnauthorizedTransactionsWidgetInline getWidget(UnauthorizedTransactionsWidgetFragment fragment) {
		return fragment.widget;
	}
}
