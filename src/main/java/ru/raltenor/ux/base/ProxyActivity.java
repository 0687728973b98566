/*
 * Lets a caller learn through a ResultReceiver when this activity comes up, then closes the
 * activity the next time it is resumed. start launches it with FLAG_ACTIVITY_CLEAR_TOP, and
 * onCreate sends code 2 once. The activityCreated flag survives recreation through the saved
 * state, so the code is not sent twice.
 */
package ru.raltenor.ux.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Activity that notifies the given receiver once when it is first created
 * and finishes itself when it is resumed again afterwards.
 */
public class ProxyActivity extends Activity {

    public static final String EXTRA_RECEIVER = "extra_receiver";
    public static final String EXTRA_ACTIVITY_CREATED = "extra_activity_created";

    public boolean activityCreated = false;
    public boolean canFinish = true;

    /**
     * Starts the proxy activity that will notify the given receiver.
     */
    public static void start(Context context, ResultReceiver receiver) {
        Intent intent = new Intent(context, ProxyActivity.class);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            activityCreated = savedInstanceState.getBoolean(EXTRA_ACTIVITY_CREATED, false);
        }
        if (getIntent().hasExtra(EXTRA_RECEIVER) && !activityCreated) {
            ResultReceiver receiver = getIntent().getParcelableExtra(EXTRA_RECEIVER);
            receiver.send(2, Bundle.EMPTY);
            activityCreated = true;
            // Keeps the first onResume after sending from finishing. onResume then sets canFinish
            // back to true, so only a later resume closes the activity. A recreated instance
            // starts with canFinish true and finishes on its first resume.
            canFinish = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activityCreated && canFinish) {
            finish();
        }
        canFinish = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_ACTIVITY_CREATED, activityCreated);
    }
}
