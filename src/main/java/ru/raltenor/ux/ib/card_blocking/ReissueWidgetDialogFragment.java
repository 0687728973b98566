/*
 * Shows the reissue editor as a dialog. onCreate turns the arguments from
 * ReissueWidgetBehavior.buildArgs into behavior, onViewCreated fills the inline widget from it,
 * and the next button saves through the behavior and dismisses only after validation succeeds.
 * Closing the dialog another way, such as tapping outside, saves nothing.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ru.raltenor.R;
import ru.raltenor.ux.ib.card_blocking.ReissueWidget.ReissueWidgetBehavior;

public class ReissueWidgetDialogFragment extends DialogFragment {
	public static final String TAG = ReissueWidgetDialogFragment.class.getSimpleName(); 
	
	// Fields
	public ReissueWidgetBehavior behavior;
		
	// Widgets	
	public ReissueWidgetInline widget;
	
	// Create dialog factory
	public static void showDialog(FragmentManager fm, ReissueValues values, int widgetId)
    {
		ReissueWidgetDialogFragment fragment = new ReissueWidgetDialogFragment();
		fragment.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment);
		fragment.setArguments(ReissueWidgetBehavior.buildArgs(values, widgetId));
		fragment.show(fm, null);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Must run before onViewCreated, which reads behavior.reissueValues in bindValues.
		behavior = new ReissueWidgetBehavior(getArguments());
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);		
		// Touching outside cancels the dialog without calling confirm.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reissue_widget_dialog, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		widget = (ReissueWidgetInline) view.findViewById(R.id.reissueWidget);
		widget.setOnButtonNextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog(ReissueWidgetDialogFragment.this);
			}
		});

		bindValues();
	}
	
	public final void confirm() {
		// Fails only when a new card is checked with no office chosen; the dialog then stays open.
		if (widget.validate()) {
			// The activity serves as the context for the background save and its broadcast.
			behavior.save(getActivity(), widget.getReissueValues());
			dismiss();
		}
	}
	
	/** Called by the next button listener to confirm the entered params. */
	public static void confirmDialog(ReissueWidgetDialogFragment fragment) {
		fragment.confirm();
	}
	
	public final void bindValues() {
		widget.setReissueValues(behavior.reissueValues);
	}

}
