/*
 * Shows the session timeout from the stored ticket and lets the user change it. fillFields reads
 * the ticket, and UpdateDurationRunnable, on the UI thread, displays the duration and installs
 * SessionDurationClickListener on the duration row; the change button just clicks that row. The
 * listener offers the other preset durations in SessionDurationDialog. A pick sends a change
 * request tagged TAG_CHANGE_DURATION_OF_SESSION, whose progress and result arrive through the
 * remote callbacks. The outcome is reported through the delegate, which subclasses can replace.
 */
package ru.raltenor.ux.ib.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.ChangeDurationOfSessionResponse;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;

public class DurationOfSessionFragment extends BaseFragment {
    /**
     * Receives the outcome of a change request; the failure method takes a string resource id for
     * the message to show.
     */
    public interface DurationOfSessionFragmentDelegate {
        public void onChangeDurationSuccess();

        public void onChangeDurationFailed(int messageResId);
    }

    /**
     * Default delegate: reports success with a settings alert and failure with an error alert,
     * both built from the wrapped fragment's activity, which must still be attached when called.
     */
    public static class DurationOfSessionFragmentBehavior
            implements DurationOfSessionFragmentDelegate {
        public Fragment fragment;

        public DurationOfSessionFragmentBehavior(Fragment fragment) {
            this.fragment = fragment;
        }

        public FragmentActivity getActivity() {
            return fragment.getActivity();
        }

        @Override
        public void onChangeDurationSuccess() {
            String title = getActivity().getString(R.string.nastroyki);
            String message = getActivity().getString(R.string.dlitelnost_sessii_uspeshno_izmenena);
            AlertDialogUtils.show(getActivity(), title, message);
        }

        @Override
        public void onChangeDurationFailed(int errorResId) {
            AlertDialogUtils.showError(getActivity(), errorResId);
        }
    }


    /**
     * List dialog of preset durations. The labels travel in the arguments bundle and are read back
     * in onCreate, while the click listener is only held in a field, so an instance without it
     * dismisses on a tap instead of reporting the position.
     */
    public static class SessionDurationDialog extends DialogFragment {
        public static String EXTRA_ITEMS = "extra_items";

        public List<String> items;

        public DialogInterface.OnClickListener clickListener;

        public static void showDialog(FragmentManager fm, ArrayList<String> items, DialogInterface.OnClickListener clickListener) {
            SessionDurationDialog dialog = new SessionDurationDialog();
            dialog.setStyle(STYLE_NO_TITLE, R.style.dialog_fragment);

            Bundle args = new Bundle();
            args.putStringArrayList(EXTRA_ITEMS, items);
            dialog.setArguments(args);
            dialog.setDialogListener(clickListener);
            dialog.show(fm, null);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.items = getArguments().getStringArrayList(EXTRA_ITEMS);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // A touch outside the dialog cancels it, in addition to the header close button.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View content = inflater.inflate(R.layout.fragment_dialog_durationofsession, container, false);
            View headerClose = content.findViewById(R.id.ib_fragmentDialogClose);
            // The close view is optional in the layout; when present it is made visible and
            // dismisses the dialog.
            if (headerClose != null) {
                headerClose.setVisibility(View.VISIBLE);
                headerClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
            return content;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            ListView listView = (ListView) view.findViewById(R.id.lv_items);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.text_view_dropdown_simple, items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener gets the tapped position, which indexes the list the labels
                    // were built from; dismissing is then left to the listener.
                    if (clickListener != null) {
                        clickListener.onClick(getDialog(), position);
                    } else {
                        dismiss();
                    }
                }
            });
        }

        public void setDialogListener(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    public static final String TAG = DurationOfSessionFragment.class.getSimpleName();

    /**
     * Tag for the change request, matched in onRemoteRunning, onRemoteFinished and onRemoteError;
     * any other tag makes them throw.
     */
    public static final int TAG_CHANGE_DURATION_OF_SESSION = 0x01;

    /**
     * Millisecond units used by formatDuration and the preset list; one hour is 3,600,000 ms.
     */
    public static final long SECOND_MS = 1000;
    public static final long MINUTE_MS = SECOND_MS * 60;
    public static final long HOUR_MS = MINUTE_MS * 60;

    public DurationOfSessionFragmentDelegate delegate = new DurationOfSessionFragmentBehavior(this);

    /**
     * Last known timeout in milliseconds; null until the ticket is read, then set from the ticket
     * or from a pick just before the request is sent.
     */
    public Long sessionDuration = null;

    public TextView sessionDurationView;

    public View durationContainer;

    public Button changeButton;

    public static Bundle buildArgs() {
        Bundle args = new Bundle();
        return args;
    }

    public static DurationOfSessionFragment newInstance() {
        Bundle args = buildArgs();
        DurationOfSessionFragment fragment = new DurationOfSessionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Durations under an hour are shown in whole minutes and longer ones in whole hours, both
     * truncated and passed to getQuantityString as plural count and format argument; 2,700,000 ms
     * gives 45 minutes, while 5,400,000 ms (ninety minutes) shows as 1 hour.
     */
    public final String formatDuration(long millis) {
        String duration;
        if (millis < HOUR_MS) {
            int minutes = (int) (millis / MINUTE_MS);
            duration = getResources().getQuantityString(R.plurals.minuty, (int) minutes, (int) minutes);
        } else {
            int hours = (int) (millis / HOUR_MS);
            duration = getResources().getQuantityString(R.plurals.chasy, (int) hours, (int) hours);
        }
        return duration;
    }

    /**
     * Triggers whatever listener the duration row has; this class installs one only in
     * UpdateDurationRunnable, so no picker comes from here before the ticket has been applied.
     */
    public void changeSessionDuration() {
        durationContainer.performClick();
    }

    public final void fillFields() {
        //данные о сессии
        RaltenorContract.Ticket.getTicket(getActivity(), new RaltenorContract.Ticket.Callback<LoginResponse>() {
            @Override
            public void callbackInBackground(Context context, LoginResponse response) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new UpdateDurationRunnable(response));
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        fillFields();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_durationofsession, container, false);
        return content;
    }

    @Override
    public void onRemoteError(int tag, Bundle resultData) {
        switch (tag) {
            case TAG_CHANGE_DURATION_OF_SESSION:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle resultData) {
        switch (tag) {
            case TAG_CHANGE_DURATION_OF_SESSION:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                // Re-reads the ticket so the shown duration follows the stored value after the
                // request, whether it succeeded or not.
                fillFields(); //перезаполняем данные
                ChangeDurationOfSessionResponse response = (ChangeDurationOfSessionResponse) resultData.getSerializable("extra_results");
                if (response.isResponseCodeSuccess()) {
                    delegate.onChangeDurationSuccess();
                } else {
                    // A response code of "0" gets the fixed could-not-change message through the
                    // delegate; any other failure code is rendered by the response itself into the
                    // tv_error view.
                    if ("0".equals(response.responseCode)) {
                        delegate.onChangeDurationFailed(R.string.dlitelnost_sessii_ismenit_ne_udlos);
                    } else {
                        response.showError(this, getView(), null, (TextView) getView().findViewById(R.id.tv_error), null, false);
                    }
                }
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onRemoteRunning(int tag, Bundle resultData) {
        switch (tag) {
            case TAG_CHANGE_DURATION_OF_SESSION:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such tag with id=" + tag);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sessionDurationView = (TextView) view.findViewById(R.id.tv_sessionDuration);
        durationContainer = view.findViewById(R.id.ll_sessionDuration);
        changeButton = (Button) view.findViewById(R.id.bt_change);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSessionDuration();
            }
        });
    }

    public class UpdateDurationRunnable implements Runnable {
        public final LoginResponse response;

        public UpdateDurationRunnable(LoginResponse response) {
            this.response = response;
        }

        @Override
        public void run() {
            // isAdded guards against the fragment having been detached between posting and
            // running; a missing response or client info leaves the screen unchanged.
            if (isAdded() && response != null && response.clientInfo != null) {
                sessionDuration = response.clientInfo.getSessionTimeoutMS();
                sessionDurationView.setText(formatDuration(sessionDuration));
                // Each re-read of the ticket replaces the row's listener with a new one holding
                // the current duration.
                durationContainer.setOnClickListener(new SessionDurationClickListener(sessionDuration));
            }
        }
    }

    public class SessionDurationClickListener implements View.OnClickListener {
        public long duration;

        public SessionDurationClickListener(long duration) {
            this.duration = duration;
        }

        @Override
        public void onClick(View v) {
            // Eleven presets: 15, 30 and 45 minutes, then 1 to 8 hours.
            List<Long> sessionDurations = new ArrayList<Long>();
            sessionDurations.add(MINUTE_MS * 15);
            sessionDurations.add(MINUTE_MS * 30);
            sessionDurations.add(MINUTE_MS * 45);
            sessionDurations.add(HOUR_MS * 1);
            sessionDurations.add(HOUR_MS * 2);
            sessionDurations.add(HOUR_MS * 3);
            sessionDurations.add(HOUR_MS * 4);
            sessionDurations.add(HOUR_MS * 5);
            sessionDurations.add(HOUR_MS * 6);
            sessionDurations.add(HOUR_MS * 7);
            sessionDurations.add(HOUR_MS * 8);

            // Removes the current duration so it is not offered again; boxing to Long makes remove
            // match by equals instead of treating the number as an index, and if the current value
            // is not a preset all eleven stay.
            sessionDurations.remove(Long.valueOf(duration));

            ArrayList<String> items = new ArrayList<String>();
            for (Long sessionDuration : sessionDurations) {
                items.add(formatDuration(sessionDuration));
            }

            // The same list goes to DurationPickListener, so a dialog position indexes the
            // duration its label was made from.
            SessionDurationDialog.showDialog(getChildFragmentManager(), items, new DurationPickListener(sessionDurations));
        }

        public class DurationPickListener implements DialogInterface.OnClickListener {
            public final List<Long> durations;

            public DurationPickListener(List<Long> durations) {
                this.durations = durations;
            }

            @Override
            public void onClick(DialogInterface dialog, int index) {
                // Stores the pick before sending it in seconds; for example two hours is 7,200,000
                // ms and goes out as 7200.
                sessionDuration = durations.get(index);
                int duration = (int) (sessionDuration / SECOND_MS);
                dialog.dismiss();

                RemoteRequest.startGetChangeDurationOfSession(getActivity(), DurationOfSessionFragment.this.getMessageBox(), TAG_CHANGE_DURATION_OF_SESSION, duration);
            }
        }
    }

    /**
     * Null restores the default behaviour, so the delegate is never left null.
     */
    public void setDelegate(DurationOfSessionFragmentDelegate delegate) {
        if (delegate != null) {
            this.delegate = delegate;
        } else {
            this.delegate = new DurationOfSessionFragmentBehavior(this);
        }
    }
}
