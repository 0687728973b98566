// Stand-in for Fabric Crashlytics Answers, which is no longer served: only the members this app
// calls. Custom events are written to android.util.Log (tag "Answers") instead of being sent.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    static final String TAG = "Answers";

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
        Log.i(TAG, "logCustom: " + event);
    }
}
