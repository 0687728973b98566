/*
 * Relays login-change broadcasts to a listener. watch registers a receiver for the update-login
 * action, and each received intent passes its login extra to onUpdateLogin. unwatch unregisters it
 * again. Both go through getReceiver, so they act on one cached receiver instance.
 */
package ru.raltenor.ux.ib.settings;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.base.receiver.BaseBroadcastReceiver;

public class DataHelper {
    public interface OnDataChangeListener {
        void onUpdateLogin(String newLogin);
    }

    public Context context;
    public BaseBroadcastReceiver receiver;
    public OnDataChangeListener listener;

    public DataHelper(Context context, OnDataChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Created lazily on first use and then reused, so the instance unwatch passes is the one watch
     * registered.
     */
    public final BaseBroadcastReceiver getReceiver() {
        if (receiver == null) {
            receiver = new BaseBroadcastReceiver() {
                @Override
                public void onReceiveHelper(Context context, Intent intent) {
                    listener.onUpdateLogin(intent.getStringExtra(RaltenorContract.EXTRA_LOGIN));
                }
            };
        }
        return receiver;
    }

    public void unwatch() {
        BaseBroadcastReceiver.unregisterReceiver(context, getReceiver());
    }

    public void watch() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RaltenorContract.BROADCAST_ACTION_UPDATE_LOGIN);
        BaseBroadcastReceiver.registerReceiver(context, getReceiver(), intentFilter);
    }
}
