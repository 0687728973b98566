/*
 * Static debug-logging helpers for Android. The level methods (d, i, v, w, e, log) forward to
 * android.util.Log, and the JSON, event, cursor and stack-trace helpers pass through the same
 * gates. Every output path reads the shared static showLogType, and only CONSOLE writes anything.
 * dump and dumpFields build reflective text of an object's instance fields, rendering each value
 * through toLogString, which lazily creates one Gson shared by all calls through ParserUtils.
 */
package ru.raltenor.utils;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All output is gated on showLogType, which stays NONE (silent) until init() has been called.
 */
public abstract class Logger {
    /**
     * Shared by all callers; init replaces it, and every logging method reads it at the moment it
     * is called.
     */
    public static ShowLogType showLogType = ShowLogType.NONE;

    /**
     * Unchecked wrapper that lets a checked Throwable be rethrown as a RuntimeException with the
     * original kept as its cause.
     */
    public static class UnhandledException extends RuntimeException {
        public UnhandledException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * Lists the non-static fields declared on clazz as name=value, then recurses into the
     * superclass, whose output is nested in its own brackets. The trailing ", " is trimmed only at
     * the level whose superclass is Object, so deeper levels keep it before the nested part.
     * Example: B extends A, B has x=1 and A has y=2, so dump gives "B[x=1, A[y=2]]".
     */
    public static String dumpFields(Object object, Class clazz) {
        StringBuilder log = new StringBuilder();
        log.append(clazz.getSimpleName());
        log.append("[");
        Field[] fields = clazz.getDeclaredFields();
        boolean addFlag = false;
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if ((field.getModifiers() & Modifier.STATIC) != 0)
                continue;
            // Needed for private fields; without it field.get throws IllegalAccessException, which
            // is recorded as "access denied" below.
            field.setAccessible(true);
            String record;
            log.append(field.getName());
            log.append("=");
            try {
                Object value = field.get(object);
                if (value == null) {
                    value = "null";
                } else {
                    value = toLogString(value);
                }
                record = String.valueOf(value);
            } catch (IllegalAccessException e) {
                record = "access denied";
            }
            log.append(record);
            log.append(", ");
            addFlag = true;
        }
        if (clazz.getSuperclass() != Object.class) {
            log.append(dumpFields(object, clazz.getSuperclass()));
        } else {
            // addFlag guards the trim, so a class with no instance fields yields "Name[]" instead
            // of losing the opening bracket.
            if (addFlag)
                log.replace(log.length() - 2, log.length(), "");
        }
        log.append("]");
        return log.toString();
    }

    /**
     * Pretty-prints with a two-space indent: text starting with "{" is parsed as an object and
     * anything else as an array. On a parse error the exception goes to e(Throwable) and the
     * original text is returned unchanged.
     */
    public static String formatJson(String message) {
        try {
            if (message.startsWith("{")) {
                JSONObject json = new JSONObject(message);
                return json.toString(2);
            } else {
                JSONArray json = new JSONArray(message);
                return json.toString(2);
            }
        } catch (JSONException e) {
            e(e);
            return message;
        }
    }

    /**
     * Created lazily by toLogString and then reused for every later conversion; it can also be
     * assigned from outside to change serialization.
     */
    public static Gson gson;

    /**
     * Strings are returned as they are and null becomes "null"; other objects fall through to Gson
     * JSON, built with the ParserUtils date format.
     */
    public static String toLogString(Object object) {
        if (object == null)
            return "null";
        if (object instanceof String)
            return (String) object;
        if (object.getClass().getPackage().toString().startsWith("java.lang"))
            return object + "";

        if (gson == null) {
            gson = ParserUtils.newGson();
        }
        return gson.toJson(object);
    }

    /**
     * Blocks the calling thread for 50 ms; an interrupt ends the wait early and is swallowed.
     */
    public static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException ex) {
            // ничего
        }
    }

    public static void d(String tag, String msg) {
        switch (showLogType) {
            case CONSOLE:
                android.util.Log.d(tag, msg);
                break;
        }
    }

    /**
     * Formats msg with formatJson and writes it in pieces of at most 1000 characters, each as a
     * separate debug entry with the same tag. Example: 2500 formatted characters go out as 1000,
     * 1000 and 500.
     */
    public static void dJson(String tag, String msg) {
        switch (showLogType) {
            case CONSOLE:
                final int CHUNK_LIMIT = 1000;
                String json = formatJson(msg);
                while (json.length() > 0) {
                    int length = Math.min(json.length(), CHUNK_LIMIT);
                    android.util.Log.d(tag, json.substring(0, length));
                    json = json.substring(length, json.length());
                }
                break;
        }
    }

    /**
     * Pauses 50 ms before and after the entry, so each call blocks its thread for about 100 ms,
     * and only when output is on.
     */
    public static void dWithSleep(String tag, String msg) {
        switch (showLogType) {
            case CONSOLE:
                pause();
                android.util.Log.d(tag, msg);
                pause();
                break;
        }
    }

    /**
     * object must not be null, because its runtime class starts the field walk.
     */
    public static String dump(Object object) {
        return dumpFields(object, object.getClass());
    }

    public static void e(String tag, String msg) {
        switch (showLogType) {
            case CONSOLE:
                android.util.Log.e(tag, msg);
                break;
        }
    }

    public static String getStackTraceString(Throwable err) {
        return android.util.Log.getStackTraceString(err);
    }

    public static void i(String tag, String msg) {
        switch (showLogType) {
            case CONSOLE:
                android.util.Log.i(tag, msg);
                break;
        }
    }

    public static void init(ShowLogType showLogType) {
        Logger.showLogType = showLogType;
    }

    public static void initFlurry(Context ctx) {
    }

    public static void finishFlurry(Context ctx) {
    }

    /**
     * Event of the discounts screens (screen or menu opened); a timed one is closed by endTimedEvent.
     */
    public static void logEvent(String event, boolean timed) {
        // A timed event is written with a "start " prefix, which pairs with the "end " entry from
        // endTimedEvent under the same Event tag.
        switch (showLogType) {
            case CONSOLE:
                android.util.Log.i("Event", timed ? "start " + event : event);
                break;
        }
    }

    public static void endTimedEvent(String event) {
        switch (showLogType) {
            case CONSOLE:
                android.util.Log.i("Event", "end " + event);
                break;
        }
    }

    public static void log(String tag, String msg) {
        switch (showLogType) {
            case CONSOLE:
                android.util.Log.v(tag, msg);
                break;
        }
    }

    /**
     * Writes the row count, then every row through logOneRow at error level. An empty cursor logs
     * only count=0.
     */
    public static void logAllRows(Cursor cursor) {
        String tag = "logAllRows";
        if (cursor == null) {
            Logger.e(tag, "cursor is null");
            return;
        }
        Logger.e(tag, "count=" + cursor.getCount());
        // Saved before moveToFirst because the row walk moves the cursor, and restored at the end
        // so a caller iterating the cursor is not disturbed.
        int position = cursor.getPosition();
        if (cursor.moveToFirst()) {
            do {
                logOneRow(cursor);
            } while (cursor.moveToNext());
        }
        cursor.moveToPosition(position);
    }

    /**
     * Logs the current row as tab-separated column:value pairs, tagged with the row position as
     * text. getString is used for every column whatever its type.
     */
    public static void logOneRow(Cursor cursor) {
        String tag = "logOneRow";
        if (cursor == null) {
            Logger.e(tag, "cursor is null");
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            builder.append(cursor.getColumnName(i) + ":" + cursor.getString(i) + "\t");
        }
        Logger.e(cursor.getPosition() + "", builder.toString());
    }

    /**
     * Throws and catches a RuntimeException only to capture the caller's stack, which e(Throwable)
     * prints when output is on.
     */
    public static void logStackTrace() {
        try {
            throw new RuntimeException("logStackTrace");
        } catch (Throwable throwable) {
            Logger.e(throwable);
        }
    }

    public static void v(String tag, String msg) {
        switch (showLogType) {
            case CONSOLE:
                android.util.Log.v(tag, msg);
                break;
        }
    }

    public static void w(String tag, String msg) {
        switch (showLogType) {
            case CONSOLE:
                android.util.Log.w(tag, msg);
                break;
        }
    }

    public static void e(String tag, String msg, Throwable err) {
        switch (showLogType) {
            case CONSOLE:
                android.util.Log.e(tag, msg, err);
                break;
        }
    }

    public static void log(String tag, String msg, Throwable err) {
        switch (showLogType) {
            case CONSOLE:
                android.util.Log.v(tag, msg, err);
            // Also reached by fall-through from CONSOLE; it only ends the switch.
            case NONE:
                break;
        }
    }

    public static void w(String tag, String msg, Throwable err) {
        switch (showLogType) {
            case CONSOLE:
                android.util.Log.w(tag, msg, err);
                break;
        }
    }

    /**
     * Prints to standard error through printStackTrace rather than android.util.Log, so no tag is
     * attached.
     */
    public static void e(Throwable e) {
        switch (showLogType) {
            case CONSOLE:
                e.printStackTrace();
                break;
        }
    }

    public enum ShowLogType {
        CONSOLE, FLURRY, NONE
    }
}
