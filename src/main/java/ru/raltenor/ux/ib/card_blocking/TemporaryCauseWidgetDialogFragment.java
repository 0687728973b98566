package ru.raltenor.ux.ib.card_blocking;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ru.raltenor.R;
import ru.raltenor.ui.edittext.LabeledEditText;

/**
 * Dialog editor of the temporary block cause (the widget's dialog display mode). A non-empty cause
 * is saved under the widget id, which makes the widget read it back, and the dialog closes.
 */
public class TemporaryCauseWidgetDialogFragment extends DialogFragment {
    public static final String TAG = TemporaryCauseWidgetDialogFragment.class.getSimpleName();

    public TemporaryCauseWidget.TemporaryCauseWidgetBehavior behavior;
    public LabeledEditText causeInput;

    public static void showDialog(FragmentManager fragmentManager, String cause, int widgetId) {
        TemporaryCauseWidgetDialogFragment dialog = new TemporaryCauseWidgetDialogFragment();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment);
        dialog.setArguments(TemporaryCauseWidget.TemporaryCauseWidgetBehavior.buildArgs(cause, widgetId));
        dialog.show(fragmentManager, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        behavior = new TemporaryCauseWidget.TemporaryCauseWidgetBehavior(getArguments());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // touching outside closes without saving
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_temporarycausewidget, container, false);
        causeInput = (LabeledEditText) view.findViewById(R.id.let_cause);
        if (!TextUtils.isEmpty(behavior.cause)) causeInput.setText(behavior.cause);
        view.findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cause = causeInput.getText().trim();
                if (TextUtils.isEmpty(cause)) {
                    causeInput.setError(R.string.vvedite_prichiny_blokirivki);
                } else {
                    causeInput.setError(null);
                    behavior.save(getActivity(), cause);
                    dismiss();
                }
            }
        });
        return view;
    }
}
