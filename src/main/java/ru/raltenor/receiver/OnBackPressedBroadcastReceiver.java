package ru.raltenor.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.raltenor.base.receiver.BaseBroadcastReceiver;

import unnamed.BaseActionBarActivity;

/**
 * Delivers the Back key of an activity to the fragment that registered this receiver.<br>
 * <br>
 * The action carries the identity of the activity, so a fragment only hears the Back presses of
 * the activity that hosts it. The activity sends it through {@link #sendBackPressed(Activity)}
 * while its back-press proxy is on; a fragment that has nothing to pop gives the key back with
 * {@link #onSuperBackPressed(Activity)}.
 */
public class OnBackPressedBroadcastReceiver extends BaseBroadcastReceiver {

    public static final String ACTION_BACK_PRESSED = "ru.raltenor.action_back_pressed";

    public BackPressedCallback callbackBackPressed;

    /**
     * Sends Back to the receivers registered for this activity.
     *
     * @return false when no receiver is registered for it, so the caller handles Back itself.
     */
    public static boolean sendBackPressed(Activity activity) {
        Intent intent = new Intent(createAction(activity));
        return LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Usual Back handling of the activity, without the proxy (which would send the key back to the
     * fragment again).
     */
    public static void onSuperBackPressed(Activity activity) {
        if (activity instanceof BaseActionBarActivity) {
            ((BaseActionBarActivity) activity).onBackPressedWithoutProxy();
        } else {
            activity.onBackPressed();
        }
    }

    public static String createAction(Context context) {
        return ACTION_BACK_PRESSED + "." + System.identityHashCode(findActivity(context));
    }

    /**
     * The activity behind a context; views and dialogs may hold it wrapped. A context with no
     * activity stands for itself.
     */
    public static Object findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return context;
    }

    public IntentFilter createFilterActionBackPressed(Context context) {
        IntentFilter filter = createFilter();
        filter.addAction(createAction(context));
        return filter;
    }

    public void setCallbackBackPressed(BackPressedCallback callbackBackPressed) {
        this.callbackBackPressed = callbackBackPressed;
    }

    @Override
    public void onReceiveHelper(Context context, Intent intent) {
        if (callbackBackPressed != null) {
            callbackBackPressed.onBackPressed();
        }
    }

    public interface BackPressedCallback {
        void onBackPressed();
    }
}
