/*
 * Tracks whether the device has an active network and of what type, and receives connectivity
 * broadcasts. The constructor reads the state at once. After watch registers the receiver, each
 * broadcast re-reads the state and calls the listener only when the connection type has changed.
 * unwatch with a context stops the broadcasts.
 */
package ru.raltenor.utils.project;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionHelper extends BroadcastReceiver {
    public static final String TAG = "ConnectionHelper";

    public interface ConnectionListener {
        void onConnect(int type);

        void onDisconnect();
    }

    public boolean connected;
    public int connectionType;
    public ConnectionListener listener;

    public ConnectionHelper(Context context) {
        this(context, null);
    }

    public ConnectionHelper(Context context, ConnectionListener listener) {
        this.listener = listener;
        updateState(context);
    }

    public final void updateState(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        connected = active != null && active.isConnectedOrConnecting();
        // -1 marks no connection, so going between connected and disconnected always shows as a
        // type change.
        connectionType = connected ? active.getType() : -1;
    }

    /**
     * Возвращает тип подключения, см в ConnectivityManager TYPE
     */
    public int getConnectionType() {
        return connectionType;
    }

    /**
     * Возвращает статус подключения.
     */
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final int prevType = connectionType;
        updateState(context);
        // Types are compared rather than the connected flag. A switch from Wi-Fi to mobile calls
        // onConnect with the mobile type, while a broadcast that leaves the type the same calls
        // nothing.
        if (listener != null && prevType != connectionType) {
            if (connected) {
                Logger.d(TAG, "Change network state: connected");
                listener.onConnect(connectionType);
            } else {
                Logger.d(TAG, "Change network state: disconnected");
                listener.onDisconnect();
            }
        }
    }

    public void unwatch(Context context) {
        Logger.d(TAG, "Unregister network state listener");
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            // receiver isn't registered
            Logger.e(e);
        }
    }

    public void watch(Context context) {
        Logger.d(TAG, "Register network state listener");
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
