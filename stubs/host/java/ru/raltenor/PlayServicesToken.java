/*
 * Stand-in for Google Play services' registration of the app with Firebase Cloud Messaging, which
 * can't be had under Robolectric (no com.google.android.gms; the served Firebase SDK answers
 * MISSING_INSTANCEID_SERVICE): a Robolectric shadow of FirebaseInstanceId whose getInstanceId()
 * gives this installation's id and the FCM token that Play services would obtain from Google.
 * Tests using it add "com.google.firebase.iid" to instrumentedPackages.
 */
package ru.raltenor;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseInstanceId.class)
public class PlayServicesToken {

    public static final String ID = "fEdc0r8QRk2iN0Lq1c3x9a";
    public static final String TOKEN = ID + ":APA91bG-stand-in-token-for-this-device";

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return ID;
            }

            @Override
            public String getToken() {
                return TOKEN;
            }
        });
    }
}
