/*
 * Wraps an Intent and reads and writes the extras that steer a queued request: a stop flag,
 * whether to clear the queue, and a ResultReceiver for the stop action. The key constants are
 * public so other code can use the same extra names. The setters modify the wrapped Intent itself
 * rather than a copy.
 */
package ru.raltenor.base.services;

import android.content.Intent;
import android.os.ResultReceiver;

public class IntentDataSerializer {

    public static final String EXTRA_REQUEST_PARAMS = "extra_request_params";
    public static final String EXTRA_REQUEST_METHOD = "extra_request_method";
    public static final String EXTRA_RESULTS = "extra_results";
    public static final String EXTRA_STATUS_RECEIVER = "status_receiver";
    public static final String EXTRA_TAG_ID = "extra_tag_id";
    public static final String EXTRA_SESSION_EXPIRED = "extra_session_expired";
    public static final String EXTRA_STOP_ACTION  = "extra_stop_action";
    public static final String EXTRA_STOP_ACTION_RESULT_RECEIVER = "extra_stop_action_result_receiver";
     public static final String EXTRA_CLEAR_QUEUE = "extra_clear_queue";
    public static final String EXTRA_SRC_TYPE = "src_type";
    public Intent intent;

    public IntentDataSerializer (Intent intent) {
        this.intent = intent;
    }

    public boolean hasStopAction () {
        // An absent extra reads as false, so a stop happens only after setStopAction.
        return intent.getBooleanExtra(EXTRA_STOP_ACTION, false);
    }

    public void setClearQueue (boolean clearQueue) {
        intent.putExtra(EXTRA_CLEAR_QUEUE, clearQueue);
    }

    public boolean needClearQueue () {
        // Defaults to true: unless setClearQueue(false) was called, the queue is to be cleared.
        return intent.getBooleanExtra(EXTRA_CLEAR_QUEUE, true);
    }

    public void setStopAction () {
        intent.putExtra(EXTRA_STOP_ACTION, true);
    }

    public void setStopActionResultReceiver (ResultReceiver resultReceiver) {
        intent.putExtra(EXTRA_STOP_ACTION_RESULT_RECEIVER, resultReceiver);
    }

    public ResultReceiver getStopActionResultReceiver() {
        // Null when no receiver was attached; ResultReceiver is Parcelable, so it can travel
        // inside the Intent to another component.
        return (ResultReceiver) intent.getParcelableExtra(IntentDataSerializer.EXTRA_STOP_ACTION_RESULT_RECEIVER);
    }

    public Intent getIntent() {
        return intent;
    }
}
