package ru.raltenor.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.raltenor.base.receiver.BaseBroadcastReceiver;

/**
 * Tells the views of an activity that it has been resumed, e.g. so that a widget reads again the
 * values another screen saved for it. The action carries the identity of the activity, so only
 * the views shown in that activity hear it.
 */
public class OnResumeBroadcastReceiver extends BaseBroadcastReceiver {

    public static final String ACTION_RESUME = "ru.raltenor.action_resume";

    public ResumeCallback callback;

    public static IntentFilter createIntentFilter(Context context) {
        IntentFilter filter = createFilter();
        filter.addAction(createAction(context));
        return filter;
    }

    public static String createAction(Context context) {
        return ACTION_RESUME + "." + System.identityHashCode(OnBackPressedBroadcastReceiver.findActivity(context));
    }

    /**
     * Called by the activity from its onResume.
     */
    public static void sendResume(Activity activity) {
        Intent intent = new Intent(createAction(activity));
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
    }

    public void setCallback(ResumeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceiveHelper(Context context, Intent intent) {
        if (callback != null) {
            callback.onResume();
        }
    }

    public interface ResumeCallback {
        void onResume();
    }
}
