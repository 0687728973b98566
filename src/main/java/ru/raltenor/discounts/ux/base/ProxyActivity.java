/*
 * Short-lived activity that tells a ResultReceiver it was created, sending result code 2 with an
 * empty bundle, and then finishes on the second resume. The activityCreated flag is saved and
 * restored, so the signal is sent once even if the activity is recreated.
 */
package ru.raltenor.discounts.ux.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

public class ProxyActivity extends Activity {

    public static final String EXTRA_RECEIVER = "extra_receiver";
    public static final String EXTRA_ACTIVITY_CREATED = "extra_activity_created";

    public boolean activityCreated = false;
    public boolean shouldFinishOnResume = true;

    public static void start(Context context, ResultReceiver receiver) {
        Intent intent = new Intent(context, ProxyActivity.class);
        intent.putExtra(EXTRA_RECEIVER, receiver);
        // CLEAR_TOP brings an existing instance forward instead of stacking another one above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            activityCreated = savedInstanceState.getBoolean(EXTRA_ACTIVITY_CREATED, false);
        }
        if (getIntent().hasExtra(EXTRA_RECEIVER)
                && !activityCreated) {
            ResultReceiver receiver = getIntent().getParcelableExtra(EXTRA_RECEIVER);
            receiver.send(2, Bundle.EMPTY);
            activityCreated = true;
            // Lets the first onResume pass. For example, create sends, the first resume keeps the
            // activity and resets this to true, and the next resume calls finish().
            shouldFinishOnResume = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activityCreated && shouldFinishOnResume) {
            finish();
        }
        shouldFinishOnResume = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_ACTIVITY_CREATED, activityCreated);
    }
}
