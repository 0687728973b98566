/*
 * Dialog version of the cause editor. showDialog packs the labels, values and widget id into
 * arguments through CauseWidgetBehavior.buildArgs. onCreate turns them back into a behavior, and
 * onViewCreated configures a CauseWidgetInline from it. Values are saved and the dialog closed
 * only when the next button passes validation; closing it any other way, including a tap outside,
 * saves nothing.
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

/**
 * Виджет условий операции в стиле диалога. Отображается как DialogFragment.
 */
public class CauseWidgetDialogFragment extends DialogFragment {
    public static final String TAG = CauseWidgetDialogFragment.class.getSimpleName();

    public CauseWidgetInline widget;
    public CauseWidget.CauseWidgetBehavior behavior;

    public static void showDialog(FragmentManager fragmentManager, CauseFields causeFields, CauseValues causeValues, int widgetId) {
        CauseWidgetDialogFragment dialog = new CauseWidgetDialogFragment();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);
        Bundle args = CauseWidget.CauseWidgetBehavior.buildArgs(causeFields, causeValues, widgetId);
        dialog.setArguments(args);
        dialog.show(fragmentManager, null);
    }

    public final void applyValues() {
        widget.setCauseValues(behavior.causeValues);
    }

    /**
     * An invalid form keeps the dialog open. On success, save stores the values under the widget
     * id and broadcasts, so the originating CauseWidget refreshes after the dialog is dismissed.
     */
    public final void validateAndSave() {
        if (widget.validate()) {
            behavior.save(getActivity(), widget.getCauseValues());
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen before onViewCreated, which reads behavior.causeFields and
        // behavior.causeValues.
        behavior = new CauseWidget.CauseWidgetBehavior(getArguments());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cause_widget_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        widget = (CauseWidgetInline)view.findViewById(R.id.causeWidget);
        widget.setCauseFields(behavior.causeFields);
        applyValues();
        widget.setOnButtonNextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSave();
            }
        });
    }
}
