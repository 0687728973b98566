/*
 * Wraps one named, private SharedPreferences file with typed read, write and remove operations.
 * Each operation has a direct form that runs on the caller's thread and an Async form handed to
 * TaskExecutor. Async work is a chain of callbacks: ExchangerAsyncCallback receives the Context as
 * the first run argument and opens the preferences. For writes, ExchangerCallbackEditor turns
 * those preferences into a fresh Editor, and then a reader, writer, map writer or remover finishes
 * the job. Every write path ends in the static commit. Writers report completion with a null
 * result only when a callback was given, while readers always call theirs with the stored value or
 * the default.
 */
package ru.raltenor.utils.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.raltenor.utils.SystemUtils;

/**
 * Класс, позволяющий записывать/читать настройки из SharedPreferences как синхронно, так и асинхронно в фоновом потоке
 */
public class PrefsExchanger {

    /**
     * Receives the outcome of an async operation: reads deliver the stored value or the default,
     * and writes and removals deliver null after the editor has been committed. It runs on
     * whatever thread TaskExecutor uses to invoke run, not necessarily the caller's.
     */
    public interface ExchangerCallback<T> {
        void backgroundResult(T result);
    }

    /**
     * Public and non-final, so reassigning it redirects every later getPrefs call. That includes
     * async tasks queued before the change but not yet run, because they look the name up only
     * when they execute.
     */
    public String prefsName;

    public PrefsExchanger(String prefsName) {
        this.prefsName = prefsName;
    }

    /**
     * apply sits in its own method marked for API 9, where SharedPreferences.Editor.apply first
     * appeared; commit calls it only when SUPPORTS_GINGERBREAD is true.
     */
    @TargetApi(9)
    public static void applyEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /**
     * Synchronous write whose boolean success result is discarded, so callers learn of no failure.
     */
    public static void commitEditor(SharedPreferences.Editor editor) {
        editor.commit();
    }

    /**
     * Single exit point for every write in this class. apply updates the in-memory values at once
     * and writes the file later, while commit blocks until the file is written; the flag decides
     * which of the two runs.
     */
    public static void commit(SharedPreferences.Editor editor) {
        if (SystemUtils.SUPPORTS_GINGERBREAD) {
            applyEditor(editor);
        } else {
            commitEditor(editor);
        }
    }

    /**
     * Each call opens a new Editor, so edits made on two editors are committed separately; the
     * direct write methods build one editor per value.
     */
    public SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    /**
     * The Editor is created inside the task after the preferences are opened, then passed straight
     * to the callback in the same call chain. The callback must do its puts and call commit, as
     * the writer classes do.
     */
    public void getEditorAsync(Context context, ExchangerCallback<SharedPreferences.Editor> callback) {
        getPrefsAsync(context, new ExchangerCallbackEditor(callback));
    }

    /**
     * Opens the file in MODE_PRIVATE under the current getPrefsName value. The direct and async
     * paths both go through here, so they read and write the same file.
     */
    public SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    /**
     * The context is passed to TaskExecutor rather than stored in the task.
     * ExchangerAsyncCallback.run expects it back as args[0] and casts it, so TaskExecutor must
     * forward it as the first run argument.
     */
    public void getPrefsAsync(Context context, ExchangerCallback<SharedPreferences> callback) {
        TaskExecutor.execute(new PrefsExchanger.ExchangerAsyncCallback(this, callback), context);
    }

    public String getPrefsName() {
        return prefsName;
    }

    // -- Чтение значений -------------------------------------------------------------------------

    public boolean readBoolean(Context context, String key) {
        // An absent key yields false; the numeric overloads below use 0 and the string overloads
        // use null in the same way.
        return readBoolean(context, key, false);
    }

    public boolean readBoolean(Context context, String key, boolean def) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // rather than returning def; the same holds for the other typed getters here.
        return getPrefs(context).getBoolean(key, def);
    }

    public void readBooleanAsync(Context context, final String key, ExchangerCallback<Boolean> callback) {
        // Builds the task directly instead of going through getPrefsAsync, with the same effect:
        // the task opens the preferences, then ExchangerCallbackBoolean reads the key with default
        // false.
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackBoolean(key, false, callback)), context);
    }

    public void readBooleanAsync(Context context, final String key, final Boolean def, ExchangerCallback<Boolean> callback) {
        // The default is held by the reader and applied only when the task runs, after the
        // preferences have been opened.
        TaskExecutor.execute(new PrefsExchanger.ExchangerAsyncCallback(
                this,
                new ExchangerCallbackBoolean(key, def, callback)
        ), context);
    }

    public float readFloat(Context context, String key) {
        // The literal 0 widens to 0f for the float overload.
        return readFloat(context, key, 0);
    }

    public float readFloat(Context context, String key, float def) {
        return getPrefs(context).getFloat(key, def);
    }

    public void readFloatAsync(Context context, final String key, ExchangerCallback<Float> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackFloat(key, 0f, callback)), context);
    }

    public void readFloatAsync(Context context, final String key, final Float def, ExchangerCallback<Float> callback) {
        TaskExecutor.execute(new PrefsExchanger.ExchangerAsyncCallback(
                this,
                new ExchangerCallbackFloat(key, def, callback)
        ), context);
    }

    public int readInt(Context context, String key) {
        return readInt(context, key, 0);
    }

    public int readInt(Context context, String key, int def) {
        return getPrefs(context).getInt(key, def);
    }

    public void readIntAsync(Context context, final String key, ExchangerCallback<Integer> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackInt(key, 0, callback)), context);
    }

    public void readIntAsync(Context context, final String key, final Integer def, ExchangerCallback<Integer> callback) {
        TaskExecutor.execute(new PrefsExchanger.ExchangerAsyncCallback(
                this,
                new ExchangerCallbackInt(key, def, callback)
        ), context);
    }

    public long readLong(Context context, String key) {
        // The literal 0 widens to 0L for the long overload.
        return readLong(context, key, 0);
    }

    public long readLong(Context context, String key, long def) {
        return getPrefs(context).getLong(key, def);
    }

    public void readLongAsync(Context context, final String key, ExchangerCallback<Long> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackLong(key, 0L, callback)), context);
    }

    public void readLongAsync(Context context, final String key, final Long def, ExchangerCallback<Long> callback) {
        TaskExecutor.execute(new PrefsExchanger.ExchangerAsyncCallback(
                this,
                new ExchangerCallbackLong(key, def, callback)
        ), context);
    }

    public String readString(Context context, String key) {
        // A null default means a missing key returns null, so callers must handle null here.
        return readString(context, key, null);
    }

    public String readString(Context context, String key, String def) {
        return getPrefs(context).getString(key, def);
    }

    public void readStringAsync(Context context, final String key, ExchangerCallback<String> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackString(key, null, callback)), context);
    }

    public void readStringAsync(Context context, final String key, final String def, ExchangerCallback<String> callback) {
        TaskExecutor.execute(new PrefsExchanger.ExchangerAsyncCallback(
                this,
                new ExchangerCallbackString(key, def, callback)
        ), context);
    }

    // -- Запись значений -------------------------------------------------------------------------

    public void writeBoolean(Context context, String key, boolean value) {
        // Opens a fresh editor, puts one value and commits it. Writing several keys this way costs
        // one commit per key, whereas writeMapAsync batches them into one.
        commit(getEditor(context).putBoolean(key, value));
    }

    public void writeBooleanAsync(Context context, String key, Boolean value) {
        // A null callback is allowed because ExchangerCallbackWriter checks it before reporting
        // completion.
        writeBooleanAsync(context, key, value, null);
    }

    public void writeBooleanAsync(Context context, String key, Boolean value, ExchangerCallback<Void> callback) {
        // getEditorAsync wraps the writer in ExchangerCallbackEditor. The task then opens the
        // preferences and creates an Editor, and the writer puts the value, commits and notifies
        // the callback, in that order.
        getEditorAsync(context, new ExchangerCallbackWriteBoolean(key, value, callback));
    }

    public void writeFloat(Context context, String key, float value) {
        commit(getEditor(context).putFloat(key, value));
    }

    public void writeFloatAsync(Context context, String key, Float value) {
        writeFloatAsync(context, key, value, null);
    }

    public void writeFloatAsync(Context context, String key, Float value, ExchangerCallback<Void> callback) {
        getEditorAsync(context, new ExchangerCallbackWriteFloat(key, value, callback));
    }

    public void writeInt(Context context, String key, int value) {
        commit(getEditor(context).putInt(key, value));
    }

    public void writeIntAsync(Context context, String key, Integer value) {
        writeIntAsync(context, key, value, null);
    }

    public void writeIntAsync(Context context, String key, Integer value, ExchangerCallback<Void> callback) {
        getEditorAsync(context, new ExchangerCallbackWriteInt(key, value, callback));
    }

    public void writeLong(Context context, String key, long value) {
        commit(getEditor(context).putLong(key, value));
    }

    public void writeLongAsync(Context context, String key, Long value) {
        writeLongAsync(context, key, value, null);
    }

    public void writeLongAsync(Context context, String key, Long value, ExchangerCallback<Void> callback) {
        getEditorAsync(context, new ExchangerCallbackWriteLong(key, value, callback));
    }

    public void writeMapAsync(Context context, HashMap<String, Object> map) {
        writeMapAsync(context, map, null);
    }

    /**
     * The map is kept by reference, not copied. The task reads it only when it runs, so whatever
     * the map holds at that moment is what gets written.
     */
    public void writeMapAsync(Context context, HashMap<String, Object> map, ExchangerCallback<Void> callback) {
        getEditorAsync(context, new ExchangerCallbackWriteMap(map, callback));
    }

    public void writeString(Context context, String key, String value) {
        commit(getEditor(context).putString(key, value));
    }

    public void writeStringAsync(Context context, String key, String value) {
        writeStringAsync(context, key, value, null);
    }

    public void writeStringAsync(Context context, String key, String value, ExchangerCallback<Void> callback) {
        getEditorAsync(context, new ExchangerCallbackWriteString(key, value, callback));
    }

    // -- Удаление значений -----------------------------------------------------------------------

    public void remove(Context context, String key) {
        // Removing an absent key is harmless; commit still runs.
        commit(getEditor(context).remove(key));
    }

    public void removeAsync(Context context, String key) {
        removeAsync(context, key, null);
    }

    public void removeAsync(Context context, String key, ExchangerCallback<Void> callback) {
        // The single key is wrapped by ExchangerCallbackRemover in a new one-element list.
        getEditorAsync(context, new ExchangerCallbackRemover(key, callback));
    }

    public void removeAsync(Context context, List<String> keys) {
        removeAsync(context, keys, null);
    }

    public void removeAsync(Context context, List<String> keys, ExchangerCallback<Void> callback) {
        // The caller's list is stored as is, so every key in it is removed through one editor and
        // one commit when the task runs. Changes made to the list before then take effect.
        getEditorAsync(context, new ExchangerCallbackRemover(keys, callback));
    }

    // -- Вспомогательные классы ------------------------------------------------------------------

    public static class ExchangerAsyncCallback implements TaskExecutor.TaskRunnable {
        /**
         * The exchanger is kept so the task can call getPrefs at run time with its then-current
         * name.
         */
        public PrefsExchanger exchanger;
        /**
         * Raw type, so one task class can drive both SharedPreferences consumers: the Editor
         * adapter and the readers.
         */
        public ExchangerCallback callback;

        public ExchangerAsyncCallback(PrefsExchanger exchanger, ExchangerCallback<SharedPreferences> callback) {
            this.exchanger = exchanger;
            this.callback = callback;
        }

        @Override
        public void run(Object... args) {
            // Throws ClassCastException if the first argument is not a Context, and fails on array
            // access if run is given no arguments.
            Context context = (Context) args[0];
            // The preferences are opened here, inside the task, and passed on synchronously to the
            // next callback in the chain.
            callback.backgroundResult(exchanger.getPrefs(context));
        }
    }

    public static class ExchangerCallbackEditor implements ExchangerCallback<SharedPreferences> {
        public ExchangerCallback<SharedPreferences.Editor> callback;

        public ExchangerCallbackEditor(ExchangerCallback<SharedPreferences.Editor> callback) {
            this.callback = callback;
        }

        @Override
        public void backgroundResult(SharedPreferences result) {
            // edit() runs on the task's thread, and the resulting Editor goes straight to the
            // writer, map writer or remover wrapped by this adapter.
            callback.backgroundResult(result.edit());
        }
    }

    public static class ExchangerCallbackWriteBoolean extends ExchangerCallbackWriter<Boolean> {
        public ExchangerCallbackWriteBoolean(String key, Boolean value, ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor result) {
            // The put and commit happen before completion is reported. When commit chooses apply,
            // the callback may fire before the file reaches disk, although the in-memory value is
            // already visible.
            commit(result.putBoolean(getKey(), getValue()));
            callbackBackgroundResult(null);
        }
    }

    public static class ExchangerCallbackWriteFloat extends ExchangerCallbackWriter<Float> {
        public ExchangerCallbackWriteFloat(String key, Float value, ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor result) {
            commit(result.putFloat(getKey(), getValue()));
            callbackBackgroundResult(null);
        }
    }

    /**
     * Base of the single-value writers: it stores the key, the value and an optional completion
     * callback. Subclasses supply backgroundResult to choose the typed put, then report through
     * callbackBackgroundResult.
     */
    public static abstract class ExchangerCallbackWriter<T> implements ExchangerCallback<SharedPreferences.Editor> {
        public final String key;
        public final T value;
        public ExchangerCallback<Void> callback;

        public ExchangerCallbackWriter(String key, T value, ExchangerCallback<Void> callback) {
            this.key = key;
            this.value = value;
            this.callback = callback;
        }

        /**
         * Forwards only when a callback was supplied, which is what lets the no-callback overloads
         * pass null.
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

    public static class ExchangerCallbackWriteInt extends ExchangerCallbackWriter<Integer> {
        public ExchangerCallbackWriteInt(String key, Integer value, ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor result) {
            commit(result.putInt(getKey(), getValue()));
            callbackBackgroundResult(null);
        }
    }

    public static class ExchangerCallbackWriteLong extends ExchangerCallbackWriter<Long> {
        public ExchangerCallbackWriteLong(String key, Long value, ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor result) {
            commit(result.putLong(getKey(), getValue()));
            callbackBackgroundResult(null);
        }
    }

    public static class ExchangerCallbackWriteMap implements ExchangerCallback<SharedPreferences.Editor> {
        public final HashMap<String, Object> map;
        public ExchangerCallback<Void> callback;

        public ExchangerCallbackWriteMap(HashMap<String, Object> map, ExchangerCallback<Void> callback) {
            this.map = map;
            this.callback = callback;
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor result) {
            // Each entry is dispatched by the runtime type of its value. Values of any other type,
            // such as Double, a Set or null, match no branch and are skipped without error. For
            // example, {"a":"x","b":2.5} writes only "a", because 2.5 autoboxes to Double.
            for (String key : map.keySet()) {
                Object value = map.get(key);
                if (value instanceof String) {
                    result.putString(key, (String) value);
                } else if (value instanceof Long) {
                    result.putLong(key, (Long) value);
                } else if (value instanceof Integer) {
                    result.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    result.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    result.putFloat(key, (Float) value);
                }
            }
            // All puts land in one editor, so the whole map is applied by a single commit.
            commit(result);

            // As with the single-value writers, completion is reported as null only if a callback
            // was given.
            if (callback != null) {
                callback.backgroundResult(null);
            }
        }
    }

    public static class ExchangerCallbackWriteString extends ExchangerCallbackWriter<String> {
        public ExchangerCallbackWriteString(String key, String value, ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor result) {
            commit(result.putString(getKey(), getValue()));
            callbackBackgroundResult(null);
        }
    }

    public static class ExchangerCallbackRemover implements ExchangerCallback<SharedPreferences.Editor> {
        public final List<String> keys;
        public ExchangerCallback<Void> callback;

        /**
         * The key is copied into a fresh one-element list, so both constructors leave the remover
         * with a list to iterate.
         */
        public ExchangerCallbackRemover(String key, ExchangerCallback<Void> callback) {
            this.callback = callback;
            keys = new ArrayList<String>();
            keys.add(key);
        }

        public ExchangerCallbackRemover(List<String> keys, ExchangerCallback<Void> callback) {
            this.keys = keys;
            this.callback = callback;
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor result) {
            // An empty list removes nothing, but commit and the callback still run.
            for (String key : keys) {
                result.remove(key);
            }

            commit(result);

            if (callback != null) {
                callback.backgroundResult(null);
            }
        }
    }

    /**
     * Readers take a raw callback, so the typed value is boxed and delivered to whatever
     * ExchangerCallback the caller passed.
     */
    public static class ExchangerCallbackBoolean extends ExchangerCallbackReader<Boolean> {
        public ExchangerCallbackBoolean(String key, Boolean def, ExchangerCallback callback) {
            super(key, def, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences result) {
            // Unlike the writers, the reader invokes its callback with no null check, so every
            // async read needs a non-null callback.
            getCallback().backgroundResult(result.getBoolean(getKey(), getDefaultValue()));
        }
    }

    public static class ExchangerCallbackFloat extends ExchangerCallbackReader<Float> {
        public ExchangerCallbackFloat(String key, Float def, ExchangerCallback callback) {
            super(key, def, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences result) {
            getCallback().backgroundResult(result.getFloat(getKey(), getDefaultValue()));
        }
    }

    public static class ExchangerCallbackInt extends ExchangerCallbackReader<Integer> {
        public ExchangerCallbackInt(String key, Integer def, ExchangerCallback callback) {
            super(key, def, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences result) {
            getCallback().backgroundResult(result.getInt(getKey(), getDefaultValue()));
        }
    }

    public static class ExchangerCallbackLong extends ExchangerCallbackReader<Long> {
        public ExchangerCallbackLong(String key, Long def, ExchangerCallback callback) {
            super(key, def, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences result) {
            getCallback().backgroundResult(result.getLong(getKey(), getDefaultValue()));
        }
    }

    public static class ExchangerCallbackString extends ExchangerCallbackReader<String> {
        public ExchangerCallbackString(String key, String def, ExchangerCallback callback) {
            super(key, def, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences result) {
            getCallback().backgroundResult(result.getString(getKey(), getDefaultValue()));
        }
    }

    /**
     * Base of the typed readers: it holds the key, the default and the callback until the task
     * opens the preferences. Subclasses pick the typed getter and pass the result on.
     */
    public static abstract class ExchangerCallbackReader<T> implements ExchangerCallback<SharedPreferences> {
        public ExchangerCallback callback;
        public final T defaultValue;
        public final String key;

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
}
