/*
 * Turns each edit of a text field into a local broadcast: after every change the whole current
 * text is sent as an extra under a fixed action, so receivers registered with
 * LocalBroadcastManager in the same process can refilter on it.
 */
package ru.raltenor.maps.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastTextWatcher implements TextWatcher {

    public static final String ACTION_UPDATE_FILTER = "action_update_filter";
    public static final String EXTRA_FILTER = "extra_filter";

    public final Context context;

    public BroadcastTextWatcher(Context context) {
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextChanged(s.toString());
    }

    /**
     * Can also be called directly to push a filter value without an edit; text must be non-null.
     */
    public void onTextChanged(String text) {
        Intent intent = new Intent(ACTION_UPDATE_FILTER);
        intent.putExtra(EXTRA_FILTER, text.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
