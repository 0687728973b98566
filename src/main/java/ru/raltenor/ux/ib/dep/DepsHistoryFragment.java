/*
 * A form for picking a history date range: two date fields start at a week ago and today in
 * dd.MM.yy, and tapping either field opens a date picker. The button converts both values to
 * dd.MM.yyyy and sends them to the ResultReceiver that newInstance built from a CommitCallback.
 * The remote request callbacks do nothing here.
 */
package ru.raltenor.ux.ib.dep;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.ui.DialogDateFromToFragment;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.TextViewShowDatePickerClickListener;

public class DepsHistoryFragment extends BaseFragment {

    public static final String TAG = DepsHistoryFragment.class.getSimpleName();

    /**
     * Argument key holding the ResultReceiver; the two keys below name the dates in the Bundle
     * sent by sendResult.
     */
    public static final String EXTRA_HISTORY_LISTENER = "extra_history_listener";
    public static final String EXTRA_DATE_FROM = "extra_date_from";
    public static final String EXTRA_DATE_TO = "extra_date_to";

    public Button btn1;
    public TextView textView1;
    public TextView textView2;

    /**
     * Set in onCreate from the arguments; null when the fragment was created without newInstance's
     * arguments, in which case sendResult does nothing.
     */
    public ResultReceiver resultReceiver;

    /**
     * The callback is wrapped in a DialogDateFromToFragment.CommitResultReceiver so it can be
     * stored as a Parcelable argument and read back in onCreate.
     */
    public static DepsHistoryFragment newInstance(DialogDateFromToFragment.CommitCallback callback) {
        DepsHistoryFragment fragment = new DepsHistoryFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_HISTORY_LISTENER,
                new DialogDateFromToFragment.CommitResultReceiver(callback));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends result code 0 with both dates under EXTRA_DATE_FROM and EXTRA_DATE_TO; without a
     * receiver the call is dropped with no error.
     */
    public final void sendResult(String dateFrom, String dateTo) {
        if (resultReceiver != null) {
            Bundle b = new Bundle();
            b.putString(EXTRA_DATE_FROM, dateFrom);
            b.putString(EXTRA_DATE_TO, dateTo);
            resultReceiver.send(0, b);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey(EXTRA_HISTORY_LISTENER))
                resultReceiver = getArguments().getParcelable(EXTRA_HISTORY_LISTENER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dephistory, container,
                false);

        btn1 = (Button) view.findViewById(R.id.btn1);
        // The listener reads textView1 and textView2 only when clicked, after they are assigned
        // further down in this method.
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fields hold two-digit years; DateUtils.convert turns them into four-digit
                // dd.MM.yyyy strings before they are sent.
                String from =
                        DateUtils.convert(textView1.getText().toString(), "dd.MM.yy", "dd.MM.yyyy");
                String to =
                        DateUtils.convert(textView2.getText().toString(), "dd.MM.yy", "dd.MM.yyyy");
                sendResult(from, to);
            }
        });

        textView1 = (TextView) view.findViewById(R.id.et_s);
        textView2 = (TextView) view.findViewById(R.id.et_po);

        textView1.setText(DateUtils.getWeekBefore("dd.MM.yy"));
        textView2.setText(DateUtils.getNow("dd.MM.yy"));

        // Both pickers receive both fields; createFromListener serves the start field and
        // createToListener the end field.
        textView1.setOnClickListener(TextViewShowDatePickerClickListener.createFromListener(getActivity(),
                textView1, textView2));
        textView2.setOnClickListener(TextViewShowDatePickerClickListener.createToListener(getActivity(),
                textView1, textView2));

        return view;
    }

    /**
     * This fragment starts no remote request, so these callbacks are left empty.
     */
    @Override
    public void onRemoteError(int tag, Bundle data) {

    }

    @Override
    public void onRemoteFinished(int tag, Bundle data) {

    }

    @Override
    public void onRemoteRunning(int tag, Bundle data) {

    }

}
