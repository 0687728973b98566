/*
 * Builds e-mail intents, launches them through a system chooser, and formats app and device
 * details for a message body. sendMail picks the mailto intent or the attachment intent depending
 * on whether a file path is given. createChooser then wraps that intent only when available finds
 * an activity for it, and returns null otherwise. All methods are static and share no state.
 */
package ru.raltenor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

import ru.raltenor.BuildConfig;
import ru.raltenor.R;

public class EmailUtils {
	private static final String TAG = EmailUtils.class.getSimpleName();

    /**
     * Mail without an attachment: the recipient, subject and body all travel in one mailto URI
     * instead of in extras.
     */
    public static Intent createEmailIntent(String address, String subject, String emailBody){
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Subject and body are percent-encoded so that spaces, '&' or '?' cannot split the query;
        // for example "a&b" becomes "a%26b". The address is inserted as given.
        String uriText = "mailto:" + address +
                "?subject=" + Uri.encode(subject) +
                "&body=" + Uri.encode(emailBody);

        Uri uri = Uri.parse(uriText);
        // setData clears the type set above, so the intent resolves by the mailto scheme.
        emailIntent.setData(uri);
        return emailIntent;
    }

    /**
     * The attachment variant uses ACTION_SEND extras. The path is appended as text to the external
     * storage root, so it needs a leading separator, for example "/logs/app.txt".
     */
    public static Intent createEmailIntent(Context context, String address, String subject, String emailBody, String attachedFilePath){
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        if (!TextUtils.isEmpty(attachedFilePath)) {
            // The file goes out through the app's FileProvider, readable by the receiver.
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, BuildConfig.AUTHORITY_FILES,
                    new File(Environment.getExternalStorageDirectory() + attachedFilePath)));
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return emailIntent;
    }

    public static boolean sendMail(Context context, String address, String subject, String emailBody, String attachedFilePath, String sendingText) {
        boolean success = false;
        Intent emailIntent;
        if (!TextUtils.isEmpty(attachedFilePath)) {
            emailIntent = createEmailIntent(context, address, subject, emailBody, attachedFilePath);
        } else {
            emailIntent = createEmailIntent(address, subject, emailBody);
        }
        // Null means no app can handle the mail; then nothing is started and false is returned.
        emailIntent = createChooser(context, emailIntent, sendingText);
        if (emailIntent != null) {
            context.startActivity(emailIntent);
            success = true;
        }
        return success;
    }

    public static Intent createChooser(Context context, Intent emailIntent, String sendingText) {
        return available(context, emailIntent) ? Intent.createChooser(emailIntent, sendingText) : null;
    }

    public static boolean available(Context context, Intent emailIntent){
        boolean mailAppInstalled = false;
        if(emailIntent != null){
            PackageManager pm = context.getPackageManager();
            // MATCH_DEFAULT_ONLY limits the results to activities that declare the default
            // category, which are the ones an implicit launch can reach.
            List<ResolveInfo> activities = pm.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if(activities.size() > 0) {
                mailAppInstalled = true;
            }
        }
        return mailAppInstalled;
    }
    
    /**
     * Возвращает информацию о версии приложения и девайсе, на котором установлено.
     */
    public static String getDeviceInfo(Context context) {
    	String systemInfo = "";
        if (context != null) {
            try {
	        	String versionName = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
	        	String androidInfo = Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE + ". API " + String.valueOf(Build.VERSION.SDK_INT);
	        	String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
	        	systemInfo = context.getString(R.string.email_comment_system_info, versionName, androidInfo, deviceName);
            }
            catch (Exception e) {
            	// Any failure, such as the package lookup, is logged and leaves the empty string,
            	// which is also what a null context returns.
            	Logger.e(TAG, "getDeviceInfo", e);
            }
        }
        return systemInfo;
	}
}
