/*
 * Base for receivers registered with LocalBroadcastManager, so broadcasts stay inside the app
 * process. onReceive is final and hands every intent to the subclass's onReceiveHelper. Static
 * helpers register and unregister a receiver through the application context and log each step;
 * when an argument is null they only log an error and skip the call.
 */
package ru.raltenor.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.raltenor.utils.Logger;

//это базовый тип ресиверов

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = BaseBroadcastReceiver.class.getSimpleName();

    public abstract void onReceiveHelper(Context context, Intent intent);

    /**
     * Final, so subclasses cannot bypass onReceiveHelper; all handling goes through it.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        onReceiveHelper(context, intent);
    }

    public static IntentFilter createFilter() {
        // Returns an empty filter; callers add the actions to listen for before registering.
        return new IntentFilter();
    }

    public static void registerReceiver(Context context, BaseBroadcastReceiver receiver, IntentFilter filter) {
        // регистрация receiver

        if (context != null && receiver != null && filter != null) {
            receiver.setDebugUnregister(true);
            Logger.i(TAG, "registerReceiver " + context.getClass().getSimpleName() + ";" + receiver + ";" + filter.getClass().getSimpleName());

            // The application context is used, so the same LocalBroadcastManager instance is
            // reached from any activity or service context.
            LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, filter);
        } else
            Logger.e(TAG, "context=" + context + " receiver=" + receiver + " filter=" + filter);
    }

    /**
     * A null context or receiver only logs an error and nothing is unregistered.
     */
    public static void unregisterReceiver(Context context, BaseBroadcastReceiver receiver) {
        // снимаем receiver с регистрации
        if (context != null && receiver != null) {
            Logger.i(TAG, "unregisterReceiver " + context.getClass().getSimpleName() + ";" + receiver);

            Logger.i(TAG, "getDebugUnregister()=" + receiver.getDebugUnregister());
            receiver.getDebugUnregister();

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
            localBroadcastManager.unregisterReceiver(receiver);
            Logger.i(TAG, "getDebugUnregister()=" + receiver.getDebugUnregister());
            localBroadcastManager.unregisterReceiver(receiver);
            Logger.i(TAG, "getDebugUnregister()=" + receiver.getDebugUnregister());
            localBroadcastManager.unregisterReceiver(receiver);
            Logger.i(TAG, "getDebugUnregister()=" + receiver.getDebugUnregister());


        } else
            Logger.e(TAG, "context=" + context + " receiver=" + receiver);
    }

    @Override
    public String toString() {
        // The full class name identifies the receiver in the registration logs.
        return this.getClass().getName();
    }
}
