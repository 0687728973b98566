/*
 * Runs a commit step that opens an external payment page and waits for its result URL. Pressing OK
 * stops running requests and then asks the server for the payment redirect. handleResult then
 * clears any old stored result for this widget id, sets started, and opens CommitPaySystemFragment
 * on tablets or CommitPaySystemActivity otherwise. That screen writes the result URL into
 * RaltenorContract.AdditionData under the widget id. readValues reads it back on a background
 * task, and setResultUrl reports success once per start. On tablets the started flag is also
 * written to AdditionData before the fragment replaces the widget, and readValues reads and
 * removes it.
 */
package ru.raltenor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import ru.raltenor.R;
import ru.raltenor.io.resp.ShowPaySystemAuthResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.ui.widget.ViewAnnotationsUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.CancelMessageBoxesController;

@ViewAnnotationsUtils.ContentView(resourceId = R.layout.widget_commitpaysystem)
public class CommitPaySystemWidget extends CommitBaseWidget {

    /**
     * Tag of the redirect request. onReceiveMessageBox handles only this tag and throws for any
     * other.
     */
    public static final int TAG_GET_PAY_SYSTEM_SHOW = 1;

    @ViewAnnotationsUtils.ViewMember(resourceId = R.id.button_ok)
    public Button okButton;

    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.STRING)
    public String sessionUrl;

    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.STRING)
    public String resultUrl;

    /**
     * Saved with the view; set only after the payment screen is launched, so a result URL counts
     * as success only while it is true, and cleared once it is reported.
     */
    @ViewAnnotationsUtils.Saved(fieldType = ViewAnnotationsUtils.SavedType.BOOLEAN)
    public boolean started = false;

    /**
     * AdditionData key for the tablet copy of started. It is one fixed key rather than one per
     * widget id.
     */
    public static final String ACTIVITY_STARTED_STATUS = "ACTIVITY_STARTED_STATUS";
    /**
     * Checked inside the background task, so a pause set after readValues is called but before the
     * task runs still skips the read.
     */
    public boolean readValuesPaused = false;

    public CommitPaySystemWidget(Context context) {
        super(context);
        init(null);
    }

    public CommitPaySystemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressLint("NewApi")
    public CommitPaySystemWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    public void postInit(AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Running requests are stopped first, and the redirect request is started only
                // from the cancel callback, so it begins after the stop.
                RemoteRequest.stopWithCallback(getContext(), createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {

                    @Override
                    public void onCancel() {
                        RemoteRequest.startGetPaySystemShow(getContext(), getMessageBox(), TAG_GET_PAY_SYSTEM_SHOW);
                    }
                }));
                // Progress shows right away; handleResult turns it off on finish or error.
                setProgressIfAvailable(true);
            }
        });
    }

    @Override
    public void readValues() {
        // The storage reads run through TaskExecutor. The context is passed as args[0] and cast
        // back inside run.
        TaskExecutor.execute(new TaskExecutor.TaskRunnable() {

            @Override
            public void run(Object... args) {
                if (!readValuesPaused) {
                    Context context = (Context) args[0];
                    if (isTablet()) {
                        // Falls back to the current value when nothing is stored. The key is then
                        // removed, so the stored flag is used once.
                        started = RaltenorContract.AdditionData.getBoolean(context,
                                ACTIVITY_STARTED_STATUS, started);
                        RaltenorContract.AdditionData.remove(context,
                                ACTIVITY_STARTED_STATUS);
                    }
                    // The key is this view's id, the same value handleResult put into widgetId for
                    // the payment screen.
                    String resultUrl = RaltenorContract.AdditionData.getString(context,
                        String.valueOf(getId()));
                    // Called whatever was read. If started is true, success is reported here.
                    // Example: started true and a URL stored gives resultUrl set, started false
                    // and onSuccess(null); a later read finds started false and reports nothing.
                    setResultUrl(resultUrl);
                }

            }
        }, getContext());
    }

    @Override
    public void fillValues() {
    }

    @Override
    public boolean hasData() {
        // True when either URL is non-empty. For example, sessionUrl null with resultUrl "x" gives
        // true.
        return (sessionUrl != null) && !TextUtils.isEmpty(sessionUrl)
                || ((resultUrl != null) && !TextUtils.isEmpty(resultUrl));
    }

    @Override
    public void onReceiveMessageBox(int tag, int status, Bundle extras) {
        switch (tag) {
            case TAG_GET_PAY_SYSTEM_SHOW:
                handleResult(status, extras);
                break;
            default:
                throw new UnsupportedOperationException("no such handler with tag=" + tag);
        }
    }

    /**
     * Pauses reading of the stored values.
     * @param readValuesPaused if true - при смене статуса фрагмента не читать values с диска.
     */
    public void setReadValuesPause(boolean readValuesPaused) {
        this.readValuesPaused = readValuesPaused;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
        // started is cleared before onSuccess, so repeated calls report one success per launch.
        if (started) {
            started = false;
            getCommitFlowListener().onSuccess(null);
        }
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public final void handleResult(int status, Bundle extras) {
        switch (status) {
            case MessageBox.STATUS_RUNNING: // running
                setProgressIfAvailable(true);
                break;
            case MessageBox.STATUS_FINISHED: // finished
                setProgressIfAvailable(false);
                if (hasErrorSessionExpired(extras)) {
                    markSessionExpired();
                } else {
                    // launch CommitPaySystemFragment either CommitPaySystemActivity
                    ShowPaySystemAuthResponse resp = (ShowPaySystemAuthResponse) extras
                            .getSerializable("extra_results");
                    CommitPaySystemStartParams commitPaySystemStartParams = new CommitPaySystemStartParams();
                    commitPaySystemStartParams.startUrl = resp.redirectURL;
                    // This view's id becomes the storage key the payment screen writes to and
                    // readValues reads.
                    commitPaySystemStartParams.widgetId = getId();
                    // A result stored for an earlier payment is dropped, so only this screen's
                    // result is read back.
                    RaltenorContract.AdditionData.remove(getContext(), String.valueOf(getId()));
                    // Set before launching, so a result that arrives afterwards counts as success
                    // in setResultUrl.
                    started = true;
                    if (isTablet()) {
                        // put himself в additional data
                        RaltenorContract.AdditionData.putBoolean(getContext(),
                                ACTIVITY_STARTED_STATUS, started);
                        replaceHimself(CommitPaySystemFragment.newInstance(commitPaySystemStartParams),
                                R.string.platejnie_sistemi);
                    } else {
                        CommitPaySystemActivity.start(getContext(), commitPaySystemStartParams);
                    }
                }
                break;
            case MessageBox.STATUS_ERROR: // error
                setProgressIfAvailable(false);
                getCommitFlowListener().onError(extras);
                break;
        }
    }
}
