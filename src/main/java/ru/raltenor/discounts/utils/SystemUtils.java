/*
 * Offers static device queries. It reads the "always finish activities" developer setting from
 * Global or System settings depending on API level, finds the OpenGL ES major version and caches
 * it after the first query, and checks whether an active network is connected. It also measures
 * the height a view takes at full screen width, and opens developer settings only when some
 * activity can handle that intent.
 */
package ru.raltenor.discounts.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import ru.raltenor.utils.Logger;

public class SystemUtils {

    public static boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    public static boolean SUPPORTS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static boolean SUPPORTS_JELLY_BEAN_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    /**
     * Null until the first getGLVersionFromPackageManager call, then kept for the life of the
     * process.
     */
    public static Integer glVersionCache = null;

    public static int getSystemFinishActivitiesOption(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
    }

    @TargetApi(17)
    public static int getGlobalFinishActivitiesOption(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
    }

    /**
     * Among system features, the entry with a null name carries the OpenGL ES version. The method
     * returns 1 when the feature list is empty or has no such entry.
     */
    public static int queryGLVersion(Context context) {
        FeatureInfo[] enableFeature = context.getPackageManager().getSystemAvailableFeatures();
        if (enableFeature == null || enableFeature.length == 0) {
            return 1;
        }
        for (FeatureInfo info : enableFeature) {
            if (info.name == null && info.reqGlEsVersion != 0) {
                return extractMajorVersion(info.reqGlEsVersion);
            }
        }
        return 1;
    }

    public static int getGLVersionFromPackageManager(Context context) {
        // Queries only once; later calls return the cached value whatever context they pass.
        if (glVersionCache == null) {
            glVersionCache = queryGLVersion(context);
        }
        return glVersionCache;
    }

    /**
     * The width spec is EXACTLY the display width and the height spec is UNSPECIFIED, so the view
     * may report any height; maxHeight travels only as the size inside that spec.
     */
    public static int getHeightForWrapContent(View v, int maxHeight) {
        int deviceWidth = v.getResources().getDisplayMetrics().widthPixels;
        int heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.UNSPECIFIED);

        int widthSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.EXACTLY); // device width

        v.measure(widthSpec, heightSpec);

        return v.getMeasuredHeight();
    }

    public static boolean hasInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // connected to the internet
                return true;
            }
        }
        // not connected to the internet
        return false;
    }

    /**
     * The setting moved to Settings.Global in API 17, so newer devices read it there; a value of 1
     * means enabled, and a missing setting reads as 0.
     */
    public static boolean isFinishActivitiesOptionEnabled(Context context) {
        int optionValue;
        if (SUPPORTS_JELLY_BEAN_MR1)
            optionValue = getGlobalFinishActivitiesOption(context);
        else
            optionValue = getSystemFinishActivitiesOption(context);
        return optionValue == 1;
    }

    /**
     * Any exception during resolution is logged and reported as false.
     */
    public static boolean isResolvedActionApplicationDevelopment(Context context) {
        try {
            return new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS).resolveActivity(context.getPackageManager()) != null;
        } catch (Exception e) {
            Logger.e(e);
        }
        return false;
    }

    public static void startActionApplicationDevelopment(Activity activity) {
        // Returning early keeps startActivity from being called for an intent that nothing can
        // handle.
        if (!isResolvedActionApplicationDevelopment(activity))
            return;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * The major version sits in the upper 16 bits: 0x00030001 masks to 0x00030000 and shifts to 3.
     */
    public static int extractMajorVersion(int glEsVersion) {
        return (glEsVersion & 0xffff0000) >> 16;
    }
}
