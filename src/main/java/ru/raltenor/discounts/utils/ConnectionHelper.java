/*
 * Tracks whether the device has an active network and of which type, and notifies an optional
 * listener when that changes. The constructor reads the current state, so the first broadcast
 * triggers a callback only if the state differs. watch registers for connectivity broadcasts and
 * unwatch removes them, so each watch needs a matching unwatch on the same context.
 */
package ru.raltenor.discounts.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import ru.raltenor.utils.Logger;

public class ConnectionHelper extends BroadcastReceiver {
    public final static String TAG = "ConnectionHelper";
    public ConnectionListener listener;

    public boolean connected;
    /**
     * Holds the NetworkInfo type of the active network, or -1 when there is none.
     */
    public int connectionType;

    public ConnectionHelper(Context appContext, ConnectionListener listener) {
        this.listener = listener;
        updateNetworkState(appContext);
    }

    public ConnectionHelper(Context appContext) {
        this(appContext, null);
    }

    public interface ConnectionListener {
        public void onConnect(int connectionType);
        public void onDisconnect();
    }

    public final void updateNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A network that is still connecting already counts as connected.
        if (ni != null && ni.isConnectedOrConnecting()) {
            connected = true;
            connectionType = ni.getType();
        } else {
            connected = false;
            connectionType = -1;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public int getConnectionType(){
        return connectionType;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The type is saved before refreshing so the old and new states can be compared.
        int prevNetworkType = connectionType;
        updateNetworkState(context);
        // Only a change of type is reported. For example, moving from one network type to another
        // calls onConnect with the new type, losing the network (type -1) calls onDisconnect, and
        // a broadcast with the same type calls nothing.
        if (listener != null && prevNetworkType != connectionType) {
            if (connected) {
                Logger.d(TAG, "Change network state: connected");
                listener.onConnect(connectionType);
            } else {
                Logger.d(TAG, "Change network state: disconnected");
                listener.onDisconnect();
            }
        }
    }

    public void watch(Context context) {
        Logger.d(TAG, "Register network state listener");
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unwatch(Context context) {
        Logger.d(TAG, "Unregister network state listener");
        // Unregistering a receiver that is not registered throws; this is logged instead of passed
        // up.
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            Logger.e(e);
        }
    }
}
