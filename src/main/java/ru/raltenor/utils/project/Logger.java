/*
 * Routes log text and exceptions to Android Log or Crashlytics according to a ShowLogType mode,
 * and builds readable dumps of objects by reflection. Every level method resolves its mode from
 * the fixed name "CRASHLYTICS", so the Crashlytics branch runs: d, i, v, w and e(tag, text) emit
 * nothing, while the two overloads taking a Throwable record it as a non-fatal exception. describe
 * recurses up the class hierarchy, and dump starts it from the object's runtime class.
 */
package ru.raltenor.utils.project;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class Logger {

    public enum ShowLogType {
        CONSOLE, // android log / stack trace output
        CRASHLYTICS, // use crashlytics
        NONE // no logging
    }

    /**
     * utility method to create a dump string (human readable) for any class' instance
     */
    public static String describe(Object o, Class clazz){
        // Appends each non-static field declared on clazz as name=value, then nests the
        // superclass's own dump inside these brackets. For B with field b=1 extending A with field
        // a=2 the result is B[b=1, A[a=2]]: the last ", " is trimmed only in the class directly
        // under Object, and only when that class had a field, so a field-less one gives A[].
        StringBuilder result = new StringBuilder();
        result.append(clazz.getSimpleName());
        result.append("[");
        Field[] fields = clazz.getDeclaredFields();
        boolean any = false;
        for (int i = 0; i < fields.length; i++) {
            Field f = fields[i];
            // not static
            if ((f.getModifiers() & Modifier.STATIC) == 0) {
                // Needed to read private fields; values print through String.valueOf, so null
                // shows as null and other objects use their toString.
                f.setAccessible(true);
                try {
                    result.append(f.getName()).append("=").append(f.get(o));
                } catch (IllegalAccessException e) {
                    // On failure the field name is left out too, but the separator below is still
                    // added.
                    result.append("access denied");
                }
                result.append(", ");
                any = true;
            }
        }
        if (clazz.getSuperclass() != Object.class) {
            result.append(describe(o, clazz.getSuperclass()));
        }else if (any) {
            result.replace(result.length() - 2, result.length(), "");
        }
        result.append("]");
        return result.toString();
    }

    public static void d(String tag, String text) {
        // valueOf on a constant name always gives CRASHLYTICS, whose branch is empty, so debug
        // text is dropped.
        switch (ShowLogType.valueOf("CRASHLYTICS")) {
            case CONSOLE:
                Log.d(tag, text);
                break;
            case CRASHLYTICS:
                break;
            case NONE:
                break;
        }
    }

    /**
     * o must be non-null; its runtime class is used, so subclass fields are included.
     */
    public static String dump(Object o) {
        return describe(o, o.getClass());
    }

    public static void e(String tag, String text) {
        switch (ShowLogType.valueOf("CRASHLYTICS")) {
            case CONSOLE:
                Log.e(tag, text);
                break;
            case CRASHLYTICS:
                break;
            case NONE:
                break;
        }
    }


    public static void e(Throwable t) {
        switch (ShowLogType.valueOf("CRASHLYTICS")) {
            case CONSOLE:
                t.printStackTrace();
                break;
            case CRASHLYTICS:
                if (t != null) {
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
                break;
            case NONE:
                break;
        }
    }


    /**
     * The text is logged to Crashlytics before the exception so it travels with that report; the
     * tag is not sent, and with a null t even the text is dropped.
     */
    public static void e(String tag, String text, Throwable t) {
        switch (ShowLogType.valueOf("CRASHLYTICS")) {
            case CONSOLE:
                Log.e(tag, text, t);
                break;
            case CRASHLYTICS:
                if (t != null) {
                    if(!TextUtils.isEmpty(text)) {
                        FirebaseCrashlytics.getInstance().log(text);
                    }
                    FirebaseCrashlytics.getInstance().recordException(t);
                }
                break;
            case NONE:
                break;
        }
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    /**
     * As with d, the fixed mode leaves this call with no effect.
     */
    public static void i(String tag, String text) {
        switch (ShowLogType.valueOf("CRASHLYTICS")) {
            case CONSOLE:
                Log.i(tag, text);
                break;
            case CRASHLYTICS:
                break;
            case NONE:
                break;
        }
    }

    public static void v(String tag, String text) {
        switch (ShowLogType.valueOf("CRASHLYTICS")) {
            case CONSOLE:
                Log.v(tag, text);
                break;
            case CRASHLYTICS:
                break;
            case NONE:
                break;
        }
    }



    public static void w(String tag, String text) {
        switch (ShowLogType.valueOf("CRASHLYTICS")) {
            case CONSOLE:
                Log.w(tag, text);
                break;
            case CRASHLYTICS:
                break;
            case NONE:
                break;
        }
    }


}
