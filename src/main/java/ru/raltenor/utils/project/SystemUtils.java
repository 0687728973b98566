/*
 * Groups device queries: the developer option that destroys activities once they are left, the
 * OpenGL ES major version, connectivity, the phone name, a view's wrap-content height, and opening
 * the developer settings screen. Only the GL version is cached; every other helper queries the
 * system each time.
 */
package ru.raltenor.utils.project;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

@SuppressWarnings("unused")
@SuppressLint("NewApi")
public class SystemUtils {

    public static boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    public static boolean SUPPORTS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static boolean SUPPORTS_JELLY_BEAN_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

    /**
     * Filled by the first getGLVersionFromPackageManager call and reused afterwards, so later
     * calls skip the PackageManager query.
     */
    public static Integer cachedGlVersion = null;

    /**
     * Возвращает состояние настройки "Не сохранять действия".
     * Работает только для версий до 4.1, для версии 4.2+ нужно
     * использовать метод {@link #getAlwaysFinishActivitiesGlobal(android.content.Context)}.
     *
     * @return активна опция или нет
     */
    public static int getAlwaysFinishActivitiesSystem(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
    }

    /**
     * Возвращает состояние настройки "Не сохранять действия".
     * Работает только для версий 4.2+, для версии до 4.1 нужно
     * использовать метод {@link #getAlwaysFinishActivitiesSystem(android.content.Context)}.
     *
     * @return активна опция или нет
     */
    @TargetApi(17)
    public static int getAlwaysFinishActivitiesGlobal(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
    }

    /**
     * Measures with an exact width equal to the full screen width and an UNSPECIFIED height, so
     * the view reports the height its content needs; in UNSPECIFIED mode the given maximum is only
     * a hint and the result may exceed it.
     */
    public static int getHeightForWrapContent(View view, int maxHeightPixels) {
        int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        int maxHeightMeasure = View.MeasureSpec.makeMeasureSpec(maxHeightPixels, View.MeasureSpec.UNSPECIFIED);
        int widthMeasure = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
        view.measure(widthMeasure, maxHeightMeasure);
        return view.getMeasuredHeight();
    }

    /**
     * The upper 16 bits of reqGlEsVersion hold the major version: 0x00030001 masks to 0x00030000
     * and shifts down to 3.
     */
    public static int extractMajorVersion(int glEsVersion) {
        return (glEsVersion & 0xffff0000) >> 16;
    }

    public static int getGLVersionFromPackageManager(Context context) {
        if (cachedGlVersion == null) {
            cachedGlVersion = queryGlVersion(context);
        }
        return cachedGlVersion;
    }

    public static int queryGlVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        FeatureInfo[] infos = packageManager.getSystemAvailableFeatures();
        if (infos == null || infos.length == 0) {
            return 1;
        }

        for (FeatureInfo featureInfo : infos) {
            // The feature entry with no name is the one carrying the device's GL ES version; if
            // none has a non-zero version, the method falls back to 1.
            if (featureInfo.name == null && featureInfo.reqGlEsVersion != 0) {
                return extractMajorVersion(featureInfo.reqGlEsVersion);
            }
        }

        return 1;
    }

    public static String getPhoneName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static boolean hasInternet(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        }
        return false;
    }

    public static boolean isResolvedActionApplicationDevelopment(Context context){
        boolean result = false;

        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            // Checks that some activity handles the developer settings action; an exception during
            // resolution is logged and counts as not resolvable.
            ComponentName name = intent.resolveActivity(context.getPackageManager());
            result = name != null;
        } catch (Exception e) {
            Logger.e(e);
        }

        return result;
    }

    public static void startActionApplicationDevelopment(Activity activity) {
        if (!isResolvedActionApplicationDevelopment(activity)) {
            return;
        }
        
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);
    }

    /**
     * The setting is read from Settings.Global on API 17 and above and from Settings.System below
     * that; a missing value defaults to 0, and only 1 counts as enabled.
     */
    public static boolean isFinishActivitiesOptionEnabled(Context context) {
        int result = SUPPORTS_JELLY_BEAN_MR1 ? getAlwaysFinishActivitiesGlobal(context) :
                getAlwaysFinishActivitiesSystem(context);
        return result == 1;
    }

}
