/*
 * Wraps one named Android SharedPreferences file, opened in MODE_PRIVATE, with typed read, write
 * and remove helpers, each offered as a direct call and as an Async variant. Async calls hand an
 * ExchangerAsyncCallback to TaskExecutor.execute with the Context as its only extra argument. When
 * it runs, it opens the preferences and passes them down a chain of ExchangerCallback objects.
 * Reads end in a reader subclass that picks either the stored value or the default. Writes and
 * removals go through ExchangerCallbackEditor, which turns the preferences into an Editor for a
 * writer or remover; that stage applies the changes, calls commit and then notifies an optional
 * Void callback.
 */
package ru.raltenor.discounts.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrefsExchanger {

    /**
     * Name of the preferences file that every getPrefs call opens; it is public and not final, so
     * reassigning it sends later calls on this instance to another file.
     */
    public String prefsName;

    public PrefsExchanger(String prefsName) {
        this.prefsName = prefsName;
    }

    /**
     * Single-method hook shared by every stage of the chain: it receives the SharedPreferences, an
     * Editor, a read value, or null once a write or removal has been committed.
     */
    public static interface ExchangerCallback<T> {
        public void backgroundResult(T result);
    }

    /**
     * Base for one-key writers: it is fed an Editor by ExchangerCallbackEditor and keeps the key,
     * the value and an optional completion callback that each subclass calls after committing.
     */
    public abstract static class ExchangerCallbackWriter<T> implements ExchangerCallback<SharedPreferences.Editor> {
        public final String key;
        public final T value;
        public ExchangerCallback<Void> callback;

        public ExchangerCallbackWriter(String key, T value, ExchangerCallback<Void> callback) {
            this.key = key;
            this.value = value;
            this.callback = callback;
        }

        /**
         * A null completion callback simply means the write finishes without notice; the argument
         * is null in every call here because the result type is Void.
         */
        public void callbackBackgroundResult(Void result) {
            if (getCallback() != null) {
                getCallback().backgroundResult(result);
            }
        }

        public ExchangerCallback<Void> getCallback() {
            return callback;
        }

        public String getKey() {
            return key;
        }

        public T getValue() {
            return value;
        }
    }

    public static class ExchangerCallbackWriteString extends ExchangerCallbackWriter<String> {
        public ExchangerCallbackWriteString(String key, String value, ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor editor) {
            // Order matters: put, then commit, then notify, so the callback fires only after the
            // change has been handed to commit.
            editor.putString(getKey(), getValue());
            commit(editor);
            callbackBackgroundResult(null);
        }
    }

    public static class ExchangerCallbackWriteInt extends ExchangerCallbackWriter<Integer> {
        public ExchangerCallbackWriteInt(String key, Integer value, ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor editor) {
            // getValue() is unboxed into putInt's int parameter, so a null Integer value throws
            // NullPointerException here, before commit or the callback run.
            editor.putInt(getKey(), getValue());
            commit(editor);
            callbackBackgroundResult(null);
        }
    }

    public static class ExchangerCallbackWriteLong extends ExchangerCallbackWriter<Long> {
        public ExchangerCallbackWriteLong(String key, Long value, ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor editor) {
            // The same unboxing rule applies: a null Long fails at putLong and nothing is
            // committed.
            editor.putLong(getKey(), getValue());
            commit(editor);
            callbackBackgroundResult(null);
        }
    }

    public static class ExchangerCallbackWriteFloat extends ExchangerCallbackWriter<Float> {
        public ExchangerCallbackWriteFloat(String key, Float value, ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor editor) {
            // A null Float fails at unboxing, as in the other typed writers.
            editor.putFloat(getKey(), getValue());
            commit(editor);
            callbackBackgroundResult(null);
        }
    }

    public static class ExchangerCallbackWriteBoolean extends ExchangerCallbackWriter<Boolean> {
        public ExchangerCallbackWriteBoolean(String key, Boolean value, ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor editor) {
            editor.putBoolean(getKey(), getValue());
            commit(editor);
            callbackBackgroundResult(null);
        }
    }

    /**
     * Writes many keys through one Editor and one commit, so the whole map is applied as a single
     * batch rather than as one commit per key.
     */
    public static class ExchangerCallbackWriteMap implements ExchangerCallback<SharedPreferences.Editor> {
        public final HashMap<String, Object> map;
        public ExchangerCallback<Void> callback;

        public ExchangerCallbackWriteMap(HashMap<String, Object> map, ExchangerCallback<Void> callback) {
            this.map = map;
            this.callback = callback;
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor editor) {
            // Each entry is written according to its runtime type; null values and values of any
            // other type, such as a Double 1.5 or a Set, match no branch and are skipped without
            // error, yet commit and the callback still run.
            for (String key : map.keySet()) {
                Object value = map.get(key);
                if (value instanceof String) {
                    editor.putString(key, (String) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                }
            }
            commit(editor);
            if (callback != null) {
                callback.backgroundResult(null);
            }
        }
    }

    /**
     * Removes one or more keys through a single Editor and commit, then notifies the optional
     * callback.
     */
    public static class ExchangerCallbackRemover implements ExchangerCallback<SharedPreferences.Editor> {
        public final List<String> keys;
        public ExchangerCallback<Void> callback;

        public ExchangerCallbackRemover(String key, ExchangerCallback<Void> callback) {
            this.callback = callback;
            // The single-key form wraps the key in a fresh one-element list, so both constructors
            // share the loop below.
            this.keys = new ArrayList<String>();
            this.keys.add(key);
        }

        public ExchangerCallbackRemover(List<String> keys, ExchangerCallback<Void> callback) {
            // The caller's list is kept by reference and read only when backgroundResult runs, so
            // changes made to it before then alter which keys are removed.
            this.keys = keys;
            this.callback = callback;
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor editor) {
            // An empty list still commits an unchanged editor and still notifies the callback.
            for (String key : keys) {
                editor.remove(key);
            }
            commit(editor);
            if (callback != null) {
                callback.backgroundResult(null);
            }
        }
    }

    /**
     * Sits between the preferences stage and the write stage: it creates a fresh Editor from the
     * opened SharedPreferences and passes it to the wrapped writer or remover.
     */
    public static class ExchangerCallbackEditor implements ExchangerCallback<SharedPreferences> {
        public ExchangerCallback<SharedPreferences.Editor> callback;

        public ExchangerCallbackEditor(ExchangerCallback<SharedPreferences.Editor> callback) {
            this.callback = callback;
        }

        @Override
        public void backgroundResult(SharedPreferences result) {
            // The wrapped callback is called without a null check, so a writer or remover must
            // always be supplied.
            callback.backgroundResult(result.edit());
        }
    }

    /**
     * Base for typed readers: each subclass checks contains(key) and passes either the stored
     * value or defaultValue to a raw-typed callback, which lets any value type through.
     */
    public static abstract class ExchangerCallbackReader<T> implements ExchangerCallback<SharedPreferences> {
        public ExchangerCallback callback;
        public final String key;
        public final T defaultValue;

        public ExchangerCallbackReader(String key, T defaultValue, ExchangerCallback callback) {
            this.callback = callback;
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public ExchangerCallback getCallback() {
            return callback;
        }

        public T getDefaultValue() {
            return defaultValue;
        }

        public String getKey() {
            return key;
        }
    }

    public static class ExchangerCallbackBoolean extends ExchangerCallbackReader<Boolean> {
        public ExchangerCallbackBoolean(String key, Boolean defaultValue, ExchangerCallback callback) {
            super(key, defaultValue, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences result) {
            Boolean value = getDefaultValue();
            // Checking contains first makes a stored value win even when it matches the fallback
            // literal. A stored false with default true yields false, and an absent key yields
            // true. The false given to getBoolean is never returned, because the key is known to
            // exist.
            if (result.contains(getKey())) {
                value = result.getBoolean(getKey(), false);
            }
            // getCallback() is used without a null check, so every reader needs a callback to
            // receive the value.
            getCallback().backgroundResult(value);
        }
    }

    public static class ExchangerCallbackString extends ExchangerCallbackReader<String> {
        public ExchangerCallbackString(String key, String defaultValue, ExchangerCallback callback) {
            super(key, defaultValue, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences result) {
            String value = getDefaultValue();
            if (result.contains(getKey())) {
                // Unlike the synchronous readString, this path does not rely on getString's own
                // default; for an absent key the result is the same, because defaultValue is kept.
                value = result.getString(getKey(), null);
            }
            getCallback().backgroundResult(value);
        }
    }

    public static class ExchangerCallbackInt extends ExchangerCallbackReader<Integer> {
        public ExchangerCallbackInt(String key, Integer defaultValue, ExchangerCallback callback) {
            super(key, defaultValue, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences result) {
            Integer value = getDefaultValue();
            if (result.contains(getKey())) {
                // Example: with default 5, an absent key gives 5, while a key holding 0 gives 0
                // rather than the default.
                value = result.getInt(getKey(), 0);
            }
            getCallback().backgroundResult(value);
        }
    }

    public static class ExchangerCallbackLong extends ExchangerCallbackReader<Long> {
        public ExchangerCallbackLong(String key, Long defaultValue, ExchangerCallback callback) {
            super(key, defaultValue, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences result) {
            Long value = getDefaultValue();
            if (result.contains(getKey())) {
                value = result.getLong(getKey(), 0);
            }
            getCallback().backgroundResult(value);
        }
    }

    public static class ExchangerCallbackFloat extends ExchangerCallbackReader<Float> {
        public ExchangerCallbackFloat(String key, Float defaultValue, ExchangerCallback callback) {
            super(key, defaultValue, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences result) {
            Float value = getDefaultValue();
            if (result.contains(getKey())) {
                value = result.getFloat(getKey(), 0);
            }
            getCallback().backgroundResult(value);
        }
    }

    /**
     * Runnable that links TaskExecutor to the callback chain: it opens this exchanger's
     * preferences only at run time and passes them to the callback.
     */
    public static class ExchangerAsyncCallback implements TaskExecutor.TaskRunnable {
        public ExchangerCallback callback;
        public PrefsExchanger exchanger;

        public ExchangerAsyncCallback(PrefsExchanger exchanger, ExchangerCallback<SharedPreferences> callback) {
            this.exchanger = exchanger;
            this.callback = callback;
        }

        @Override
        public void run(Object... args) {
            // args[0] must be a Context; every execute call in this class passes the context as
            // its only extra argument.
            Context context = (Context) args[0];
            callback.backgroundResult(exchanger.getPrefs(context));
        }
    }

    /*
     * PREFS HELPER LOGIC
     */

    @TargetApi(9)
    public static void apply(Editor editor) {
        // Marked for API 9, where Editor.apply() first exists; commit reaches it only behind the
        // version flag.
        editor.apply();
    }

    public static void commitSync(Editor editor) {
        editor.commit();
    }

    public static void commit(Editor editor) {
        // When SystemUtils.SUPPORTS_GINGERBREAD is true, apply() is used, which updates memory at
        // once and writes to disk in the background; otherwise the blocking commit() runs. In both
        // cases no result is returned, so callers cannot tell whether the disk write failed.
        if (SystemUtils.SUPPORTS_GINGERBREAD) {
            apply(editor);
        } else {
            commitSync(editor);
        }
    }

    public String getPrefsName() {
        return prefsName;
    }

    public SharedPreferences getPrefs(Context context) {
        // Each call asks the Context for the file by name in MODE_PRIVATE; this class keeps no
        // SharedPreferences instance of its own.
        return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    public void getPrefsAsync(Context context, ExchangerCallback<SharedPreferences> callback) {
        // The runnable is given the exchanger itself, so the preferences are opened when it
        // executes, not at this call.
        TaskExecutor.execute(new ExchangerAsyncCallback(this, callback), context);
    }

    public Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }


    public void getEditorAsync(Context context, ExchangerCallback<Editor> callback) {
        // Wraps the Editor-consuming callback in ExchangerCallbackEditor, so the async pipeline
        // becomes: open prefs, call edit(), then invoke the callback.
        getPrefsAsync(context, new ExchangerCallbackEditor(callback));
    }

    public boolean readBoolean(Context context, String key) {
        return readBoolean(context, key, false);
    }

    public Boolean readBoolean(Context context, String key, Boolean defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        // contains tells a stored false apart from a missing key, so the nullable defaultValue,
        // possibly null, is returned only when the key is absent.
        if (prefs.contains(key)) {
            return prefs.getBoolean(key, false);
        }
        return defaultValue;
    }

    public void readBooleanAsync(Context context, String key, ExchangerCallback<Boolean> callback) {
        // Default false matches the synchronous readBoolean(context, key).
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackBoolean(key, false, callback)), context);
    }

    /**
     * Callback type is declared as Boolean, matching the value it receives.
     */
    public void readBooleanAsync(Context context, String key, Boolean defaultValue, ExchangerCallback<Boolean> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackBoolean(key, defaultValue, callback)), context);
    }

    public String readString(Context context, String key) {
        return readString(context, key, null);
    }

    public String readString(Context context, String key, String defaultValue) {
        // Here getString's own default applies: an absent key returns defaultValue, which may be
        // null.
        return getPrefs(context).getString(key, defaultValue);
    }

    public void readStringAsync(Context context, String key, ExchangerCallback<String> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackString(key, null, callback)), context);
    }

    public void readStringAsync(Context context, String key, String defaultValue, ExchangerCallback<String> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackString(key, defaultValue, callback)), context);
    }

    public int readInt(Context context, String key) {
        return readInt(context, key, 0);
    }

    public int readInt(Context context, String key, int defaultValue) {
        // This relies on getInt's default; per Android, a value of another type stored under the
        // same key makes this throw ClassCastException.
        return getPrefs(context).getInt(key, defaultValue);
    }

    public void readIntAsync(Context context, String key, ExchangerCallback<Integer> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackInt(key, 0, callback)), context);
    }

    public void readIntAsync(Context context, String key, Integer defaultValue, ExchangerCallback<Integer> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackInt(key, defaultValue, callback)), context);
    }

    public long readLong(Context context, String key) {
        return readLong(context, key, 0L);
    }

    public long readLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public void readLongAsync(Context context, String key, ExchangerCallback<Long> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackLong(key, 0L, callback)), context);
    }

    public void readLongAsync(Context context, String key, Long defaultValue, ExchangerCallback<Long> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackLong(key, defaultValue, callback)), context);
    }

    public float readFloat(Context context, String key) {
        return readFloat(context, key, 0f);
    }

    public float readFloat(Context context, String key, float defaultValue) {
        return getPrefs(context).getFloat(key, defaultValue);
    }

    /**
     * Callback type is declared as Float, matching the value it receives.
     */
    public void readFloatAsync(Context context, String key, ExchangerCallback<Float> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackFloat(key, 0f, callback)), context);
    }

    public void readFloatAsync(Context context, String key, Float defaultValue, ExchangerCallback<Float> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackFloat(key, defaultValue, callback)), context);
    }


    public void writeBoolean(Context context, String key, boolean value) {
        // Synchronous writers build an editor, put one value and commit; while apply is in use,
        // the disk write may finish after this method returns.
        Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        commit(editor);
    }

    public void writeBooleanAsync(Context context, String key, Boolean value) {
        writeBooleanAsync(context, key, value, null);
    }

    public void writeBooleanAsync(Context context, String key, Boolean value, ExchangerCallback<Void> callback) {
        // Async writes run three stages: open prefs, create an editor, then let the typed writer
        // put, commit and notify the callback.
        getEditorAsync(context, new ExchangerCallbackWriteBoolean(key, value, callback));
    }

    public void writeString(Context context, String key, String value) {
        Editor editor = getEditor(context);
        editor.putString(key, value);
        commit(editor);
    }

    public void writeStringAsync(Context context, String key, String value) {
        writeStringAsync(context, key, value, null);
    }

    public void writeStringAsync(Context context, String key, String value, ExchangerCallback<Void> callback) {
        getEditorAsync(context, new ExchangerCallbackWriteString(key, value, callback));
    }

    public void writeInt(Context context, String key, int value) {
        Editor editor = getEditor(context);
        editor.putInt(key, value);
        commit(editor);
    }

    public void writeIntAsync(Context context, String key, Integer value) {
        writeIntAsync(context, key, value, null);
    }

    public void writeIntAsync(Context context, String key, Integer value, ExchangerCallback<Void> callback) {
        getEditorAsync(context, new ExchangerCallbackWriteInt(key, value, callback));
    }

    public void writeLong(Context context, String key, long value) {
        Editor editor = getEditor(context);
        editor.putLong(key, value);
        commit(editor);
    }

    public void writeLongAsync(Context context, String key, Long value) {
        writeLongAsync(context, key, value, null);
    }

    public void writeLongAsync(Context context, String key, Long value, ExchangerCallback<Void> callback) {
        getEditorAsync(context, new ExchangerCallbackWriteLong(key, value, callback));
    }

    public void writeFloat(Context context, String key, float value) {
        Editor editor = getEditor(context);
        editor.putFloat(key, value);
        commit(editor);
    }

    public void writeFloatAsync(Context context, String key, Float value) {
        writeFloatAsync(context, key, value, null);
    }

    public void writeFloatAsync(Context context, String key, Float value, ExchangerCallback<Void> callback) {
        getEditorAsync(context, new ExchangerCallbackWriteFloat(key, value, callback));
    }

    public void writeMapAsync(Context context, HashMap<String, Object> map) {
        writeMapAsync(context, map, null);
    }

    public void writeMapAsync(Context context, HashMap<String, Object> map, ExchangerCallback<Void> callback) {
        // All map entries share one editor and one commit; see ExchangerCallbackWriteMap for which
        // value types are kept.
        getEditorAsync(context, new ExchangerCallbackWriteMap(map, callback));
    }

    public void remove(Context context, String key) {
        // Each call opens a new editor, so removing several keys this way commits once per key,
        // unlike the list form of removeAsync.
        Editor editor = getEditor(context);
        editor.remove(key);
        commit(editor);
    }

    public void removeAsync(Context context, List<String> keys) {
        removeAsync(context, keys, null);
    }

    public void removeAsync(Context context, List<String> keys, ExchangerCallback<Void> callback) {
        getEditorAsync(context, new ExchangerCallbackRemover(keys, callback));
    }

    public void removeAsync(Context context, String key) {
        removeAsync(context, key, null);
    }

    public void removeAsync(Context context, String key, ExchangerCallback<Void> callback) {
        // Single-key removal reuses the remover through its one-element-list constructor.
        getEditorAsync(context, new ExchangerCallbackRemover(key, callback));
    }
}
