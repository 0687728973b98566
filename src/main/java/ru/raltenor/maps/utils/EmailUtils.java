/*
 * Builds an email Intent for a chosen mail app. getEmailIntent asks PackageManager which
 * activities handle a mailto ACTION_SENDTO, and if none do, falls back to ACTION_SEND_MULTIPLE
 * typed message/rfc822. It picks the only handler, or one flagged isDefault, then hands off to
 * fillEmailIntent. fillEmailIntent adds recipient, subject, body and file attachments, and pins
 * the component when a handler was chosen. Both methods return null if any step throws.
 */
package ru.raltenor.maps.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.raltenor.utils.Logger;

public class EmailUtils {

    public static final String TAG = "EmailUtils";

    public static Intent fillEmailIntent(Intent emailIntent, String email, String subject, String body, ArrayList<String> paths, ResolveInfo info) {
        if (emailIntent == null) return null;
        try {
            // EXTRA_EMAIL expects a String array, so the single address is wrapped.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

            // Null subject and body become empty strings so the extras are always present.
            if (subject == null) subject = "";
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            if (body == null) body = "";
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);

            if (paths != null && paths.size() > 0) {
                // Each path becomes a file: scheme Uri collected into EXTRA_STREAM; with no paths,
                // the extra is not set.
                ArrayList<Uri> uris = new ArrayList<>();
                for (String path : paths) {
                    uris.add(Uri.fromFile(new File(path)));
                }
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            if (info != null) {
                // Naming the component sends the intent straight to that app instead of a chooser.
                emailIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
        } catch (Exception e) {
            Logger.e(TAG, "Error sending email", e);
            return null;
        }
        return emailIntent;
    }

    public static Intent getEmailIntent(Context context, String email, String subject, String body, ArrayList<String> paths) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:" + email));
            List<ResolveInfo> appList = pm.queryIntentActivities(emailIntent, 0);
            if ((appList == null) || (appList.size() == 0)) { // no one activity can handle ACTION_SENDTO
                // email app not found!? we'll make trying to _generic_ fallback
                emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                emailIntent.setType("message/rfc822");
                // The fallback list can also be empty; it then reaches the else branch, finds no
                // default, and the intent is filled without a component.
                appList = pm.queryIntentActivities(emailIntent, 0);
            }
            if (appList == null) {
                return fillEmailIntent(emailIntent, email, subject, body, paths, null);
            }
            if (appList.size() == 1) {
                ResolveInfo ri = appList.get(0);
                if (ri != null) return fillEmailIntent(emailIntent, email, subject, body, paths, ri);
                else return fillEmailIntent(emailIntent, email, subject, body, paths, null);
            } else {
                ResolveInfo ri = null;
                for (ResolveInfo candidate : appList) {
                    // When several handlers are flagged default, the last one in the list is kept.
                    if (true == candidate.isDefault) {
                        ri = candidate;
                    }
                }
                if (ri != null) return fillEmailIntent(emailIntent, email, subject, body, paths, ri);
                else return fillEmailIntent(emailIntent, email, subject, body, paths, null);
            }
        } catch (Exception e) {
            Logger.e(TAG, "Can't send email", e);
        }
        return null;
    }

}
