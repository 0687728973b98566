/*
 * Loading screen that starts a version check and session-base initialisation, then shows their
 * progress until the dashboard opens. Progress text arrives through a broadcast receiver
 * registered for the life of the view. The final error or finished result arrives through an
 * LSMessageBox keyed by TAG_LOCAL_SERVICE_BASES, activated in onResume and deactivated in onPause.
 * A finished result hides the spinner, starts DashboardActivity and finishes the host activity. An
 * error replaces the progress text with the error message. UI changes go through VisibilityUpdater
 * so they can be issued from any thread.
 */
package ru.raltenor.ux;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ru.raltenor.R;
import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.service.CheckVersionService;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.local.LSBroadcastReceiver;
import ru.raltenor.service.local.LSMessageBox;
import ru.raltenor.service.local.LSProgressHandler;
import ru.raltenor.service.local.LocalService;

public class LoadingFragment
        extends Fragment
        implements
        LSMessageBox.LSMessageBoxListener {

    public static final String TAG =
            LoadingFragment.class.getSimpleName();

    /**
     * The same id is given to startInitSessionBases and to the message box, which ties the
     * service's results to this listener.
     */
    public static final int
            TAG_LOCAL_SERVICE_BASES = 1;
    public TextView progressText;
    public TextView errorText;
    public ProgressBar progressBar;
    public BaseBroadcastReceiver statusReceiver;
    public MessageBox messageBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_loading, container, false);

        progressText = rootView.findViewById(
                R.id.textView_progress);

        errorText = rootView.findViewById(
                R.id.textView_error);

        progressBar = rootView.findViewById(
                R.id.progressBar);

        // The receiver is registered before the init starts, so progress broadcasts sent early
        // reach it.
        checkVersion();
        registerStatusReceiver();
        startSessionInit();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; the null guards let both run more than once
        // without harm.
        unregisterStatusReceiver();
        super.onDestroyView();
    }

    @Override
    public void onHandleRemoteStatusError(Bundle data) {
        showError(LSMessageBox.getMessageFromData(data));
    }

    @Override
    public void onHandleRemoteStatusFinished(Bundle data) {
        hideProgressBar();
        openDashboard();
    }

    /**
     * Running-status bundles are ignored here; progress text comes from the broadcast receiver
     * instead.
     */
    @Override
    public void onHandleRemoteStatusRunning(Bundle data) {
    }

    @Override
    public void onPause() {
        getMessageBox().deactivate();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with deactivate in onPause; both act on the single box from getMessageBox.
        getMessageBox().activate();
    }

    public final void checkVersion() {
        CheckVersionService.startGetVersion(
                getActivity().getApplicationContext());
    }

    public final void finishHostActivity() {

        // runOnUiThread runs the finish at once when already on the UI thread and posts it
        // otherwise.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
            }
        });
    }

    public static void forwardProgressUpdate(LoadingFragment fragment,
                                             String status) {
        fragment.showProgress(status);
    }

    public final MessageBox getMessageBox() {
        // Created lazily once, so startSessionInit and the resume and pause hooks all share the
        // same box.
        if (messageBox == null) {
            messageBox = new LSMessageBox(
                    this, TAG_LOCAL_SERVICE_BASES);
        }
        return messageBox;
    }

    public final void hideProgressBar() {
        new VisibilityUpdater(
                progressBar, View.GONE).set();
    }

    public final void openDashboard() {
        // A detached fragment has no activity, so the dashboard is not opened.
        if (getActivity() == null) {
            return;
        }
        DashboardActivity.start(getActivity(), true);
        finishHostActivity();
    }

    public final void registerStatusReceiver() {
        // This guard keeps a second call from registering a second receiver.
        if (statusReceiver != null) {
            return;
        }

        // onProgress may be called off the main thread; showProgress copes because
        // VisibilityUpdater posts such updates to the view.
        statusReceiver = new LSBroadcastReceiver(
                new LSProgressHandler() {
                    @Override
                    public void onProgress(String status) {
                        LoadingFragment.forwardProgressUpdate(
                                LoadingFragment.this, status);
                    }
                });
        IntentFilter intentFilter = LSBroadcastReceiver
                .createIntentFilter();
        BaseBroadcastReceiver.registerReceiver(
                getActivity(), statusReceiver,
                intentFilter);
    }

    /**
     * For example, showError("timeout") shows "timeout" in the error view and hides both the
     * progress text and the spinner.
     */
    public final void showError(String message) {
        TextMessage errorMessage = new TextMessage(
                errorText, View.VISIBLE, message);
        errorMessage.set();

        TextMessage progressMessage = new TextMessage(
                progressText, View.GONE);
        progressMessage.set();

        hideProgressBar();
    }

    /**
     * Shows the status and hides the error; the spinner is left as it is.
     */
    public final void showProgress(String status) {
        TextMessage progressMessage = new TextMessage(
                progressText, View.VISIBLE, status);
        progressMessage.set();

        TextMessage errorMessage = new TextMessage(
                errorText, View.GONE);
        errorMessage.set();
    }

    public final void startSessionInit() {
        LocalService.startInitSessionBases(
                getActivity(), TAG_LOCAL_SERVICE_BASES,
                getMessageBox());
    }

    public final void unregisterStatusReceiver() {
        if (statusReceiver == null) {
            return;
        }

        BaseBroadcastReceiver.unregisterReceiver(
                getActivity(), statusReceiver);
        statusReceiver = null;
    }

    /**
     * Null or empty text leaves the current text, so the two-argument form only changes
     * visibility.
     */
    public class TextMessage
            extends VisibilityUpdater {

        public String text;

        public TextMessage(TextView textView, Integer visibility) {
            this(textView, visibility, null);
        }

        public TextMessage(TextView textView, Integer visibility,
                    String text) {
            super(textView, visibility);
            this.text = text;
        }

        @Override
        public void uiSet() {
            super.uiSet();

            if (TextUtils.isEmpty(text)) {
                return;
            }

            // The cast holds because both constructors accept only a TextView.
            TextView textView = (TextView) getView();
            textView.setText(text);
        }
    }

    public class VisibilityUpdater {

        public View view;

        public Integer visibility;

        public VisibilityUpdater(View view, Integer visibility) {
            this.view = view;
            this.visibility = visibility;
        }

        public View getView() {
            return view;
        }

        public final boolean isMainThread() {
            return Looper.getMainLooper() ==
                    Looper.myLooper();
        }

        /**
         * On the main thread the change is applied now; otherwise it is posted to the view's
         * queue, which runs on the UI thread.
         */
        public void set() {
            if (isMainThread()) {
                uiSet();
            } else {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        uiSet();
                    }
                });
            }
        }

        public void uiSet() {

            // Null visibility means the visibility is left unchanged.
            if (visibility == null) {
                return;
            }

            getView().setVisibility(visibility);
        }
    }
}
