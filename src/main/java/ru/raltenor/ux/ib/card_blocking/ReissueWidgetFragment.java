/*
 * Content of ReissueWidgetActivity: builds a ReissueWidgetBehavior from its arguments, fills the
 * inline widget from it, and saves the widget's values through the behavior on every onPause, so
 * leaving the screen by any route stores the current choices. The next button finishes the
 * activity only when validation passes, and the save then comes from the resulting onPause.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.card_blocking.ReissueWidget.ReissueWidgetBehavior;

public class ReissueWidgetFragment extends BaseFragment {	public static final String TAG = ReissueWidgetFragment.class.getSimpleName(); 
	
	// Fields
	public ReissueWidgetBehavior behavior;
		
	// Widgets	
	public ReissueWidgetInline widget;
	
	// Create
	public static ReissueWidgetFragment newInstance(ReissueValues values, int widgetId){
		ReissueWidgetFragment fragment = new ReissueWidgetFragment();
		fragment.setArguments( ReissueWidgetBehavior.buildArgs(values, widgetId) );
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		behavior = new ReissueWidgetBehavior(getArguments());
		// Registers this fragment for options-menu callbacks; the menu itself is inflated by the
		// activity.
		setHasOptionsMenu(true);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reissuewidget, container, false);
	}
	
	@Override
	public void onPause() {
		super.onPause();		
		// Relies on onViewCreated having set widget, which the lifecycle runs before onPause.
		behavior.save(getActivity(), widget.getReissueValues());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		widget = (ReissueWidgetInline) view.findViewById(R.id.reissueWidget);
		widget.setOnButtonNextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( getWidget(ReissueWidgetFragment.this).validate() ){
					getActivity().finish();
				}
			}
		});	
		bindValues();
	}
	
	public final void bindValues(){
		widget.setReissueValues(behavior.reissueValues);
	}
	
	public static ReissueWidgetInline getWidget(ReissueWidgetFragment fragment){
		return fragment.widget;
	}
	
	/**
	 * The remote callbacks are required by BaseFragment and ignored on this screen.
	 */
	@Override
	public void onRemoteRunning(int resultCode, Bundle resultData) {
		
	}

	@Override
	public void onRemoteFinished(int resultCode, Bundle resultData) {
		
	}

	@Override
	public void onRemoteError(int resultCode, Bundle resultData) {
		
	}

}
