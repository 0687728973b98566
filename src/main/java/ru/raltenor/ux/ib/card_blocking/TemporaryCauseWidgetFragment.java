/*
 * Edits the cause text for TemporaryCauseWidget inside the activity. newInstance stores the cause
 * and widget id as arguments. onCreate turns those arguments into a TemporaryCauseWidgetBehavior,
 * and onCreateView uses it to prefill the input. The next button only checks that the trimmed text
 * is non-empty before finishing. The save itself happens in onPause, which writes through the
 * behavior and so triggers the widget's refresh.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.raltenor.R;
import ru.raltenor.ui.edittext.LabeledEditText;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.ib.card_blocking.TemporaryCauseWidget.TemporaryCauseWidgetBehavior;

public class TemporaryCauseWidgetFragment extends BaseFragment {

    public static final String TAG = TemporaryCauseWidgetFragment.class.getSimpleName();

    /**
     * Created in onCreate, so it exists before onCreateView reads behavior.cause.
     */
    public TemporaryCauseWidgetBehavior behavior;

    public LabeledEditText causeInput;


    public static TemporaryCauseWidgetFragment newInstance(String cause, int widgetId) {
        final TemporaryCauseWidgetFragment instance = new TemporaryCauseWidgetFragment();
        instance.setArguments(TemporaryCauseWidgetBehavior.buildArgs(cause, widgetId));
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        behavior = new TemporaryCauseWidgetBehavior(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_temporarycausewidget, container, false);
        causeInput = (LabeledEditText)v.findViewById(R.id.let_cause);
        // An empty or null starting cause leaves the input as the layout defines it.
        if (!TextUtils.isEmpty(behavior.cause)) causeInput.setText(behavior.cause);
        v.findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as empty: "   " shows the error and keeps the
                // screen open.
                if (!TextUtils.isEmpty(getCauseInput().getText().trim())){
                    getCauseInput().setError(null);
                    // Finishing leads to onPause, which performs the save.
                    getActivity().finish();
                } else {
                    getCauseInput().setError(R.string.vvedite_prichiny_blokirivki);
                }
            }
        });
        return v;
    }

    private LabeledEditText getCauseInput() {
        return causeInput;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, including leaving with back, so the text is saved even when next
        // was not pressed. For example, "  lost card " is stored as "lost card", while blank input
        // is stored as "", which the widget's readValues skips.
        behavior.save(getActivity(), causeInput.getText().trim());
    }

    @Override
    public void onRemoteRunning(int tag, Bundle requestData) {

    }

    @Override
    public void onRemoteError(int tag, Bundle requestData) {

    }

    @Override
    public void onRemoteFinished(int tag, Bundle requestData) {

    }
}
