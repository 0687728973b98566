/*
 * Passes progress messages within the app process. sendProgress sends a local broadcast with an
 * optional message, using LocalBroadcastManager. A receiver registered with createIntentFilter
 * gets that action and hands the message to its LSProgressHandler.
 */
package ru.raltenor.discounts.service.local;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.service.local.LSProgressHandler;

public class LSBroadcastReceiver extends BaseBroadcastReceiver {

    public static final String TAG = LSBroadcastReceiver.class.getName();

    public static final String EXTRA_MESSAGE = "extra_message";

    /**
     * The fully qualified class name is appended to the action, so it differs from other plain
     * "action_local_update_progress" strings.
     */
    public static final String ACTION_LOCAL_UPDATE_PROGRESS = "action_local_update_progress" + TAG;

    public final LSProgressHandler progressHandler;

    public LSBroadcastReceiver(LSProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    public static IntentFilter createIntentFilter() {
        // Starts from the base receiver's filter and adds the progress action to it.
        IntentFilter f = BaseBroadcastReceiver.createFilter();
        f.addAction(ACTION_LOCAL_UPDATE_PROGRESS);

        return f;
    }

    public static void sendProgress(Context c, String msg) {
        Intent i = new Intent(ACTION_LOCAL_UPDATE_PROGRESS);
        // An empty message is left off, so the handler then receives null.
        if (!TextUtils.isEmpty(msg)) {
            i.putExtra(EXTRA_MESSAGE, msg);
        }
        LocalBroadcastManager.getInstance(c).sendBroadcast(i);
    }

    @Override
    public void onReceiveHelper(Context context, Intent intent) {
        // The filter may carry other actions from the base class. Only the progress action reaches
        // the handler here.
        if (ACTION_LOCAL_UPDATE_PROGRESS.equals(intent.getAction())) {
            String msg = intent.getStringExtra(EXTRA_MESSAGE);
            progressHandler.onProgress(msg);
        }
    }

    @Override
    public String toString() {
        return LSBroadcastReceiver.class.getName();
    }

}
