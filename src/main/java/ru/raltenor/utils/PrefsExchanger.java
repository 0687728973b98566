/*
 * Wraps one named Android SharedPreferences file with typed read, write and remove helpers, each
 * offered in a direct form and an asynchronous form. Direct calls fetch the file through getPrefs
 * on the caller's thread. Asynchronous reads hand an ExchangerAsyncCallback to
 * TaskExecutor.execute with the context; its run obtains the SharedPreferences and passes them to
 * a reader callback, which picks the stored value or the default and forwards it. Asynchronous
 * writes and removals add one step: ExchangerCallbackEditor turns the SharedPreferences into an
 * Editor, a writer or remover callback changes it and saves through the static commit, and only
 * then is the optional caller callback notified with null.
 */
package ru.raltenor.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class PrefsExchanger {

    /**
     * Name of the preferences file, assigned only in the constructor and used by every getPrefs
     * call, so two exchangers built with the same name read and write the same stored data.
     */
    private String prefsName;

    public PrefsExchanger(String prefsName) {
        this.prefsName = prefsName;
    }

    public String getPrefsName() {
        return prefsName;
    }

    //XXX Getters
    public SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE keeps the file to the calling app; a Context is required on every call
        // because the instance keeps only the file name, not a Context.
        return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    public void getPrefsAsync(Context context, ExchangerCallback<SharedPreferences> callback) {
        // ExchangerAsyncCallback.run casts its first parameter to Context, so TaskExecutor is
        // expected to pass back the context given here as that first parameter.
        TaskExecutor.execute(new ExchangerAsyncCallback(this, callback), context);
    }

    public SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public void getEditorAsync(Context context, ExchangerCallback<SharedPreferences.Editor> callback) {
        // Chains two callbacks: the SharedPreferences delivered by the task are turned into a
        // fresh Editor by ExchangerCallbackEditor before the caller's callback sees it, so every
        // asynchronous write starts from its own Editor.
        getPrefsAsync(context, new ExchangerCallbackEditor(callback));
    }

    //XXX Reader
    public String readString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public void readStringAsync(Context context, String key, String defaultValue, ExchangerCallback<String> callback) {
        // Nesting order matters: ExchangerAsyncCallback supplies the SharedPreferences, then
        // ExchangerCallbackString picks the stored value or defaultValue and calls the caller's
        // callback, which must not be null because the reader calls it without a check.
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackString(key, defaultValue, callback)), context);
    }

    public String readString(Context context, String key) {
        return readString(context, key, null);
    }

    public void readStringAsync(Context context, String key, ExchangerCallback<String> callback) {
        // The default here is null, so a missing key reaches the callback as null.
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackString(key, null, callback)), context);
    }

    public void writeString(Context context, String key, String value) {
        // The put goes into a new Editor and is saved through the static commit, so whether this
        // returns before the disk write depends on SystemUtils.SUPPORTS_GINGERBREAD.
        commit(getEditor(context).putString(key, value));
    }

    public void writeStringAsync(Context context, String key, String value) {
        writeStringAsync(context, key, value, null);
    }

    public void writeStringAsync(Context context, String key, String value, ExchangerCallback<Void> callback) {
        // The writer holds key, value and the optional callback until the Editor arrives; a null
        // callback is allowed here because ExchangerCallbackWriter checks it before notifying.
        ExchangerCallbackWriteString callbackWriteString = new ExchangerCallbackWriteString(key, value, callback);
        getEditorAsync(context, callbackWriteString);
    }

    // Long
    public long readLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public void readLongAsync(Context context, String key, Long defaultValue, ExchangerCallback<Long> callback) {
        // Example: with defaultValue 5L a missing key gives the callback 5 and a stored 42 gives
        // 42; the default is never written to the file.
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackLong(key, defaultValue, callback)), context);
    }

    public long readLong(Context context, String key) {
        // The default 0 becomes 0L, so an absent key and a stored zero both return 0 and cannot be
        // told apart through this overload.
        return readLong(context, key, 0);
    }

    public void readLongAsync(Context context, String key, ExchangerCallback<Long> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackLong(key, 0L, callback)), context);
    }

    public void writeLong(Context context, String key, long value) {
        commit(getEditor(context).putLong(key, value));
    }

    public void writeLongAsync(Context context, String key, Long value) {
        writeLongAsync(context, key, value, null);
    }

    public void writeLongAsync(Context context, String key, Long value, ExchangerCallback<Void> callback) {
        // The value must be non-null: ExchangerCallbackWriteLong unboxes it for putLong when the
        // Editor arrives, not here.
        ExchangerCallbackWriteLong callbackWriteLong = new ExchangerCallbackWriteLong(key, value, callback);
        getEditorAsync(context, callbackWriteLong);
    }

    // Integer
    public int readInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public void readIntAsync(Context context, String key, Integer defaultValue, ExchangerCallback<Integer> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackInt(key, defaultValue, callback)), context);
    }

    public int readInt(Context context, String key) {
        return readInt(context, key, 0);
    }

    public void readIntAsync(Context context, String key, ExchangerCallback<Integer> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackInt(key, 0, callback)), context);
    }

    public void writeInt(Context context, String key, int value) {
        commit(getEditor(context).putInt(key, value));
    }

    public void writeIntAsync(Context context, String key, Integer value) {
        writeIntAsync(context, key, value, null);
    }

    public void writeIntAsync(Context context, String key, Integer value, ExchangerCallback<Void> callback) {
        ExchangerCallbackWriteInt callbackWriteInt = new ExchangerCallbackWriteInt(key, value, callback);
        getEditorAsync(context, callbackWriteInt);
    }

    // Boolean
    public Boolean readBoolean(Context context, String key, Boolean defaultValue) {
        // contains is checked first so the caller's default is returned as given, including null,
        // which getBoolean could not return; when the key exists the false fallback is never used.
        SharedPreferences readerObject = getPrefs(context);
        if (readerObject.contains(key)) {
            return readerObject.getBoolean(key, false);
        }
        return defaultValue;
    }

    /**
     * The callback receives the Boolean that the reader delivers through the raw callback type
     * in ExchangerCallbackReader.
     */
    public void readBooleanAsync(Context context, String key, Boolean defaultValue, ExchangerCallback<Boolean> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackBoolean(key, defaultValue, callback)), context);
    }

    public boolean readBoolean(Context context, String key) {
        // Passing false as the default keeps the boxed result non-null, so unboxing it to boolean
        // cannot fail for an absent key.
        return readBoolean(context, key, false);
    }

    public void readBooleanAsync(Context context, String key, ExchangerCallback<Boolean> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackBoolean(key, false, callback)), context);
    }

    public void writeBoolean(Context context, String key, boolean value) {
        commit(getEditor(context).putBoolean(key, value));
    }

    public void writeBooleanAsync(Context context, String key, Boolean value) {
        writeBooleanAsync(context, key, value, null);
    }

    public void writeBooleanAsync(Context context, String key, Boolean value, ExchangerCallback<Void> callback) {
        ExchangerCallbackWriteBoolean callbackWriteBoolean = new ExchangerCallbackWriteBoolean(key, value, callback);
        getEditorAsync(context, callbackWriteBoolean);
    }

    // Float
    public float readFloat(Context context, String key, float defaultValue) {
        return getPrefs(context).getFloat(key, defaultValue);
    }

    /**
     * The callback receives the Float that ExchangerCallbackFloat delivers through the raw
     * callback type.
     */
    public void readFloatAsync(Context context, String key, Float defaultValue, ExchangerCallback<Float> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackFloat(key, defaultValue, callback)), context);
    }

    public float readFloat(Context context, String key) {
        // The default 0 widens to 0f; as with readLong, an absent key and a stored 0 look the
        // same.
        return readFloat(context, key, 0);
    }

    public void readFloatAsync(Context context, String key, ExchangerCallback<Float> callback) {
        TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackFloat(key, 0f, callback)), context);
    }

    public void writeFloat(Context context, String key, float value) {
        commit(getEditor(context).putFloat(key, value));
    }

    public void writeFloatAsync(Context context, String key, Float value) {
        writeFloatAsync(context, key, value, null);
    }

    public void writeFloatAsync(Context context, String key, Float value, ExchangerCallback<Void> callback) {
        ExchangerCallbackWriteFloat callbackWriteFloat = new ExchangerCallbackWriteFloat(key, value, callback);
        getEditorAsync(context, callbackWriteFloat);
    }

    public void remove(Context context, String key) {
        // Removing a key that is absent leaves the stored data unchanged; the edit is still saved
        // through commit.
        commit(getEditor(context).remove(key));
    }

    public void removeAsync(Context context, String key, ExchangerCallback<Void> callback) {
        ExchangerCallbackRemover callbackRemover = new ExchangerCallbackRemover(key, callback);
        getEditorAsync(context, callbackRemover);
    }

    public void removeAsync(Context context, String key) {
        removeAsync(context, key, null);
    }

    /**
     * All keys are removed in one Editor and saved with a single commit, so the caller's callback
     * fires once for the whole list rather than once per key.
     */
    public void removeAsync(Context context, List<String> keys, ExchangerCallback<Void> callback) {
        ExchangerCallbackRemover callbackRemover = new ExchangerCallbackRemover(keys, callback);
        getEditorAsync(context, callbackRemover);
    }

    public void removeAsync(Context context, List<String> keys) {
        removeAsync(context, keys, null);
    }

    public void writeMapAsync(Context context, HashMap<String, Object> map) {
        writeMapAsync(context, map, null);
    }

    /**
     * Values are written by their runtime type into one Editor with one save; entries whose value
     * is not a String, Long, Integer, Boolean or Float, null included, are skipped without error.
     */
    public void writeMapAsync(Context context, HashMap<String, Object> map, ExchangerCallback<Void> callback) {
        ExchangerCallbackWriteMap callbackWriteMap = new ExchangerCallbackWriteMap(map, callback);
        getEditorAsync(context, callbackWriteMap);
    }

    //XXX Commit
    public static void commit(SharedPreferences.Editor editor) {
        // apply updates memory at once and writes to disk later without a result, while commit
        // blocks until written and returns a success flag that this method does not pass on;
        // either way callers get no report of a failed write.
        if (SystemUtils.SUPPORTS_GINGERBREAD) {
            commitAsync(editor);
        } else {
            commitNow(editor);
        }
    }

    private static void commitNow(SharedPreferences.Editor editor) {
        editor.commit();
    }

    @TargetApi(9)
    private static void commitAsync(SharedPreferences.Editor editor) {
        // TargetApi(9) marks apply as an API level 9 call; it is only reached when
        // SystemUtils.SUPPORTS_GINGERBREAD is true.
        editor.apply();
    }

    //XXX Callbacks
    public interface ExchangerCallback<T> {
        /**
         * Called once per request with the outcome; writes and removals pass null as their Void
         * result.
         */
        public void backgroundResult(T result);
    }

    /**
     * Task that links TaskExecutor to the callback chain; the callback is held raw, so any
     * SharedPreferences consumer, reader or editor wrapper alike, can be carried.
     */
    public static class ExchangerAsyncCallback implements TaskExecutor.TaskRunnable {
        private ExchangerCallback callback;
        private PrefsExchanger exchanger;

        ExchangerAsyncCallback(PrefsExchanger exchanger, ExchangerCallback<SharedPreferences> callback) {
            this.exchanger = exchanger;
            this.callback = callback;
        }

        @Override
        public void run(Object... params) {
            // Expects params[0] to be a Context; run with no parameters or another type first, the
            // access or cast throws before any callback is called.
            Context context = (Context) params[0];
            callback.backgroundResult(exchanger.getPrefs(context));
        }
    }

    public static class ExchangerCallbackEditor implements ExchangerCallback<SharedPreferences> {

        private ExchangerCallback<SharedPreferences.Editor> callback;

        public ExchangerCallbackEditor(ExchangerCallback<SharedPreferences.Editor> callback) {
            this.callback = callback;
        }

        @Override
        public void backgroundResult(SharedPreferences result) {
            // edit() is called here, after the file is loaded, so the Editor belongs to this
            // request only and puts from other requests are not mixed into it.
            callback.backgroundResult(result.edit());
        }
    }

    /**
     * Base for single-key writers: subclasses put getValue under getKey into the Editor, save it,
     * then call callbackBackgroundResult; the value is unboxed by the put, so it must not be null.
     */
    public static abstract class ExchangerCallbackWriter<T> implements ExchangerCallback<SharedPreferences.Editor> {

        private final String key;
        private final T value;
        private ExchangerCallback<Void> callback;

        public ExchangerCallbackWriter(String key, T value, ExchangerCallback<Void> callback) {
            this.key = key;
            this.value = value;
            this.callback = callback;
        }

        public String getKey() {
            return key;
        }

        public T getValue() {
            return value;
        }

        public ExchangerCallback<Void> getCallback() {
            return callback;
        }

        /**
         * Null-safe notification, which is what lets the writeXAsync overloads without a callback
         * pass null.
         */
        public void callbackBackgroundResult(Void result) {
            if (getCallback() != null) {
                getCallback().backgroundResult(result);
            }
        }
    }

    public static class ExchangerCallbackWriteString extends ExchangerCallbackWriter<String> {

        public ExchangerCallbackWriteString(String key, String value, ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor result) {
            // Saving before notifying means the caller's callback runs after the new value is
            // already in the in-memory SharedPreferences.
            commit(result.putString(getKey(), getValue()));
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

    public static class ExchangerCallbackWriteBoolean extends ExchangerCallbackWriter<Boolean> {

        public ExchangerCallbackWriteBoolean(String key, Boolean value, ExchangerCallback<Void> callback) {
            super(key, value, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor result) {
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
     * Base for asynchronous readers; the callback is stored raw so the boxed value can be passed
     * to an ExchangerCallback of the matching type, and unlike the writers it is called without a
     * null check.
     */
    public static abstract class ExchangerCallbackReader<T> implements ExchangerCallback<SharedPreferences> {
        private ExchangerCallback callback;
        private final T defaultValue;
        private final String key;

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

    public static class ExchangerCallbackString extends ExchangerCallbackReader<String> {
        public ExchangerCallbackString(String key, String defaultValue, ExchangerCallback callback) {
            super(key, defaultValue, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences preferences) {
            // Starts from the default and replaces it only when the key exists, so a null default
            // reaches the callback unchanged and the null fallback of getString is never what gets
            // returned.
            String result = getDefaultValue();
            if (preferences.contains(getKey())) {
                result = preferences.getString(getKey(), null);
            }
            getCallback().backgroundResult(result);
        }
    }

    public static class ExchangerCallbackLong extends ExchangerCallbackReader<Long> {
        public ExchangerCallbackLong(String key, Long defaultValue, ExchangerCallback callback) {
            super(key, defaultValue, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences preferences) {
            // Example: key absent with default null gives the callback null; key stored as 7 gives
            // 7, since the 0 fallback would only apply to an absent key, which contains has
            // already ruled out.
            Long result = getDefaultValue();
            if (preferences.contains(getKey())) {
                result = preferences.getLong(getKey(), 0);
            }
            getCallback().backgroundResult(result);
        }
    }

    public static class ExchangerCallbackInt extends ExchangerCallbackReader<Integer> {
        public ExchangerCallbackInt(String key, Integer defaultValue, ExchangerCallback callback) {
            super(key, defaultValue, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences preferences) {
            Integer result = getDefaultValue();
            if (preferences.contains(getKey())) {
                result = preferences.getInt(getKey(), 0);
            }
            getCallback().backgroundResult(result);
        }
    }

    public static class ExchangerCallbackBoolean extends ExchangerCallbackReader<Boolean> {
        public ExchangerCallbackBoolean(String key, Boolean defaultValue, ExchangerCallback callback) {
            super(key, defaultValue, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences preferences) {
            Boolean result = getDefaultValue();
            if (preferences.contains(getKey())) {
                result = preferences.getBoolean(getKey(), false);
            }
            getCallback().backgroundResult(result);
        }
    }

    public static class ExchangerCallbackFloat extends ExchangerCallbackReader<Float> {
        public ExchangerCallbackFloat(String key, Float defaultValue, ExchangerCallback callback) {
            super(key, defaultValue, callback);
        }

        @Override
        public void backgroundResult(SharedPreferences preferences) {
            Float result = getDefaultValue();
            if (preferences.contains(getKey())) {
                result = preferences.getFloat(getKey(), 0f);
            }
            getCallback().backgroundResult(result);
        }
    }

    /**
     * Removes one key or a list of keys in a single Editor; the single-key constructor wraps its
     * key in a new list so backgroundResult handles both cases the same way.
     */
    public static class ExchangerCallbackRemover implements ExchangerCallback<SharedPreferences.Editor> {

        private final List<String> keys;
        private ExchangerCallback<Void> callback;

        public ExchangerCallbackRemover(String key, ExchangerCallback<Void> callback) {
            this.callback = callback;
            keys = new ArrayList<String>();
            this.keys.add(key);
        }

        public ExchangerCallbackRemover(List<String> keys, ExchangerCallback<Void> callback) {
            // The list is stored by reference, so changes the caller makes to it before the task
            // runs change which keys get removed.
            this.keys = keys;
            this.callback = callback;
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor result) {
            for (String key : keys) {
                result.remove(key);
            }
            commit(result);
            // An empty list still reaches commit and this callback, so the caller is notified even
            // when nothing was removed.
            if (callback != null) {
                callback.backgroundResult(null);
            }
        }
    }

    public static class ExchangerCallbackWriteMap implements ExchangerCallback<SharedPreferences.Editor> {

        private final HashMap<String, Object> map;

        private ExchangerCallback<Void> callback;

        public ExchangerCallbackWriteMap(HashMap<String, Object> map, ExchangerCallback<Void> callback) {
            this.map = map;
            this.callback = callback;
        }

        @Override
        public void backgroundResult(SharedPreferences.Editor result) {
            // Each value is looked up again via get; with an empty map the loop does nothing, but
            // commit and the callback still run.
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
            // One save covers all entries, so they become visible together rather than one by one.
            commit(result);
            if (callback != null) {
                callback.backgroundResult(null);
            }
        }
    }
}
