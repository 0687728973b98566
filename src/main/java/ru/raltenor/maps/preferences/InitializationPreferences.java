/*
 * Tracks an integer initialization version in preferences, with the same synchronous and
 * asynchronous access style as the other preference helpers. isNeedUpdate compares the
 * synchronously read version with 9. The setter and the remover both go through the asynchronous
 * write helper.
 */
package ru.raltenor.maps.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import ru.raltenor.utils.preferences.PreferencesUtils;

public class InitializationPreferences {
    public static String initializationVersionKey = "PREF_KEY_INITIALIZATION_SERVICE_VERSION";


    public static String getInitializationVersionKey() {
        return initializationVersionKey;
    }

    public static boolean isNeedUpdate(Context context) {
        // A missing version reads as 0, so until a version of 9 or more is stored this always
        // returns true.
        return getInitizalizationVersion(context) < 9;
    }

    public static void getInitizalizationVersion(Context context, PreferencesUtils.PreferencesCallback callback) {
        // The 0 default is an Integer, which matches the int that setInitizalizationVersion
        // writes.
        PreferencesUtils.mainOptionsAsyncAction(context, new String[]{ initializationVersionKey }, new Object[]{ 0 }, callback);
    }

    public static int getInitizalizationVersion(Context context) {
        Object[] objects = PreferencesUtils.syncRead(context, new String[]{ initializationVersionKey }, new Object[]{ 0 });
        // The value is parsed from its string form; a failed read, a wrong count or an empty
        // string gives 0.
        if(objects != null && objects.length == 1 && String.valueOf(objects[0]).length() > 0) {
            return Integer.parseInt(String.valueOf(objects[0]));
        }
        return 0;
    }

    public static void removeInitizalizationVersion(Context context) {
        PreferencesUtils.mainOptionsAsyncAction(context, null, null, new PreferencesUtils.PreferencesWriteCallback() {
            @Override
            public void write(SharedPreferences.Editor editor) {
                editor.remove(getInitializationVersionKey());
            }
        });
    }

    /**
     * The write goes through the asynchronous helper, so a synchronous read issued right after may
     * not see the new version yet.
     */
    public static void setInitizalizationVersion(Context context, final Integer version) {
        PreferencesUtils.mainOptionsAsyncAction(context, null, null, new PreferencesUtils.PreferencesWriteCallback() {
            @Override
            public void write(SharedPreferences.Editor editor) {
                editor.putInt(getInitializationVersionKey(), version);
            }
        });
    }
}
