/*
 * Carries progress text from background initialization to a receiver in the same process.
 * sendProgress broadcasts the text through LocalBroadcastManager, and a receiver registered with
 * createIntentFilter hands it to its LSProgressHandler. LSInitSessionDBs uses sendProgress for its
 * loading messages.
 */
package ru.raltenor.service.local;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.raltenor.base.receiver.BaseBroadcastReceiver;

public class LSBroadcastReceiver extends BaseBroadcastReceiver {

    public static final String TAG = LSBroadcastReceiver.class.getName();
    /**
     * Appending the class name keeps this action distinct from any other action built from the
     * same prefix.
     */
    public static final String ACTION_LOCAL_UPDATE_PROGRESS = "action_local_update_progress" + TAG;
    public static final String EXTRA_MESSAGE = "extra_message";

    /**
     * Receives every progress message this receiver accepts. It is set once, in the constructor.
     */
    public final LSProgressHandler progressHandler;

    public LSBroadcastReceiver(LSProgressHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    public static IntentFilter createIntentFilter() {
        // Starts from the base filter so that whatever actions BaseBroadcastReceiver registers
        // stay included.
        IntentFilter intentFilter = BaseBroadcastReceiver.createFilter();
        intentFilter.addAction(ACTION_LOCAL_UPDATE_PROGRESS);
        return intentFilter;
    }

    public static void sendProgress(Context context, String message) {
        Intent intent = new Intent(ACTION_LOCAL_UPDATE_PROGRESS);
        // A null or empty message is not stored, so the receiving side gets null from
        // getStringExtra.
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra(EXTRA_MESSAGE, message);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onReceiveHelper(Context context, Intent intent) {
        // Other actions that come through the base filter are ignored here.
        if (ACTION_LOCAL_UPDATE_PROGRESS.equals(intent.getAction())) {
            String message = intent.getStringExtra(EXTRA_MESSAGE);
            progressHandler.onProgress(message);
        }
    }

    @Override
    public String toString() {
        return LSBroadcastReceiver.class.getName();
    }
}
