/*
 * Wraps one named Android SharedPreferences file with typed helpers to read, write and remove
 * values, each offered in a synchronous and an asynchronous form. Synchronous calls open the file
 * through getPrefs, edit it, and save through commit, which picks apply or commit depending on
 * platform support. Asynchronous calls hand an ExchangerAsyncCallback and the Context to
 * TaskExecutor. That callback opens the preferences and passes them along a chain of callbacks:
 * either a reader, which looks up one key and reports it, or ExchangerCallbackEditor, which turns
 * them into an Editor for a writer or remover. Writers and removers save their edits and then
 * report null to an optional completion callback.
 */
package ru.raltenor.utils.project;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrefsExchanger
{

	/**
	 * Name of the preferences file that every method opens; it is public and mutable, so
	 * reassigning it sends later calls to another file.
	 */
	public String prefsName;

	public PrefsExchanger(String prefsName)
	{
		this.prefsName = prefsName;
	}

	/**
	 * apply() updates the in-memory preferences at once and writes to disk later; the annotation
	 * marks it as needing API level 9.
	 */
	@TargetApi(9)
	public static void applyEditor(Editor editor)
	{
		editor.apply();

	}

	/**
	 * commit() writes to disk on the calling thread; its boolean success result is not passed
	 * back.
	 */
	public static void commitEditorSync(Editor editor)
	{
		editor.commit();
	}

	/**
	 * Every write and remove in this class is saved through here: when
	 * SystemUtils.SUPPORTS_GINGERBREAD is set it uses the non-blocking apply, otherwise the
	 * blocking commit, so no success flag ever reaches callers.
	 */
	public static void commit(Editor editor)
	{
		if (SystemUtils.SUPPORTS_GINGERBREAD) {
			applyEditor(editor);
		}
		else {
			commitEditorSync(editor);
		}
	}

	/**
	 * Each call returns a fresh Editor, and its edits are stored only once it is passed to commit.
	 */
	public Editor getEditor(Context context)
	{
		return getPrefs(context).edit();
	}

	/**
	 * Opens the preferences through getPrefsAsync and converts them into an Editor before the
	 * callback sees them.
	 */
	public void getEditorAsync(Context context, ExchangerCallback<Editor> callback)
	{
		getPrefsAsync(context, new ExchangerCallbackEditor(callback));
	}

	public SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
	}

	public void getPrefsAsync(Context context, ExchangerCallback<SharedPreferences> callback)
	{
		// TaskExecutor receives the Context as its extra argument, and ExchangerAsyncCallback.run
		// reads it back as objects[0], so these two places must stay in step.
		TaskExecutor.execute(new ExchangerAsyncCallback(this, callback), context);
	}

	public String getPrefsName()
	{
		return prefsName;
	}

	/**
	 * The stored value is returned only when the key exists, so a missing key yields defvalue,
	 * which may be null; the false passed to getBoolean is never the result. Example: with the key
	 * absent and defvalue null, the method returns null.
	 */
	public Boolean readBoolean(Context context, String key, Boolean defvalue)
	{
		SharedPreferences prefs = getPrefs(context);

		if (prefs.contains(key))
		{
			return prefs.getBoolean(key, false);
		}
		else
		{
			return defvalue;
		}
	}

	/**
	 * Unboxing is safe here because the default passed is false, never null.
	 */
	public boolean readBoolean(Context context, String key)
	{
		return readBoolean(context, key, false);
	}

	public void readBooleanAsync(Context context, String key, ExchangerCallback<Boolean> callback)
	{
		// The callback is handed to an untyped reader; the value it receives is a Boolean.
		TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackBoolean(key, Boolean.FALSE, callback)),
				context);
	}

	/**
	 * The callback gets a Boolean or defvalue, possibly null.
	 */
	public void readBooleanAsync(Context context, String key, Boolean defvalue, ExchangerCallback<Boolean> callback)
	{
		TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackBoolean(key, defvalue, callback)),
				context);
	}

	public float readFloat(Context context, String key, float defvalue)
	{
		SharedPreferences prefs = getPrefs(context);
		// getFloat itself returns defvalue when the key is absent; no contains check is needed
		// because a primitive default cannot be null.
		return prefs.getFloat(key, defvalue);
	}

	public float readFloat(Context context, String key)
	{
		return readFloat(context, key, 0);
	}

	/**
	 * The callback gets a Float.
	 */
	public void readFloatAsync(Context context, String key, ExchangerCallback<Float> callback)
	{
		// The default is boxed to 0f, so a missing key is reported as 0.0 rather than null.
		readFloatAsync(context, key, 0f, callback);
	}

	public void readFloatAsync(Context context, String key, Float defvalue, ExchangerCallback<Float> callback)
	{
		// Unlike readFloat, this form accepts a null defvalue, and that null is what the callback
		// receives for a missing key.
		TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackFloat(key, defvalue, callback)),
				context);
	}

	public int readInt(Context context, String key, int defvalue)
	{
		SharedPreferences prefs = getPrefs(context);
		return prefs.getInt(key, defvalue);
	}

	public int readInt(Context context, String key)
	{
		return readInt(context, key, 0);
	}

	public void readIntAsync(Context context, String key, ExchangerCallback<Integer> callback)
	{
		readIntAsync(context, key, 0, callback);
	}

	public void readIntAsync(Context context, String key, Integer defvalue, ExchangerCallback<Integer> callback)
	{
		TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackInt(key, defvalue, callback)),
				context);
	}

	public long readLong(Context context, String key, long defvalue)
	{
		SharedPreferences prefs = getPrefs(context);
		return prefs.getLong(key, defvalue);
	}

	public long readLong(Context context, String key)
	{
		return readLong(context, key, 0);
	}

	public void readLongAsync(Context context, String key, ExchangerCallback<Long> callback)
	{
		readLongAsync(context, key, 0L, callback);
	}

	public void readLongAsync(Context context, String key, Long defvalue, ExchangerCallback<Long> callback)
	{
		TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackLong(key, defvalue, callback)),
				context);
	}

	public String readString(Context context, String key, String defvalue)
	{
		SharedPreferences prefs = getPrefs(context);
		return prefs.getString(key, defvalue);
	}

	public String readString(Context context, String key)
	{
		// A missing key reads as null.
		return readString(context, key, null);
	}

	public void readStringAsync(Context context, String key, ExchangerCallback<String> callback)
	{
		readStringAsync(context, key, null, callback);
	}

	public void readStringAsync(Context context, String key, String defvalue, ExchangerCallback<String> callback)
	{
		TaskExecutor.execute(new ExchangerAsyncCallback(this, new ExchangerCallbackString(key, defvalue, callback)),
				context);
	}

	public void remove(Context context, String key)
	{
		// The removal takes effect only when this editor is committed on the next line.
		Editor editor = getEditor(context).remove(key);
		commit(editor);
	}

	public void removeAsync(Context context, String key)
	{
		removeAsync(context, key, null);
	}

	public void removeAsync(Context context, String key, ExchangerCallback<Void> callback)
	{
		// Removal waits for an Editor from getEditorAsync; the remover then commits and notifies
		// the callback, which may be null.
		getEditorAsync(context, new ExchangerCallbackRemover(key, callback));
	}

	public void removeAsync(Context context, List<String> keys)
	{
		removeAsync(context, keys, null);
	}

	public void removeAsync(Context context, List<String> keys, ExchangerCallback<Void> callback)
	{
		// The keys list is stored, not copied, so changes made to it before the task runs change
		// which keys are deleted.
		getEditorAsync(context, new ExchangerCallbackRemover(keys, callback));
	}

	public void writeBoolean(Context context, String key, boolean value)
	{
		// Every synchronous writer follows this put-then-commit pattern, so the new value is
		// visible to readers of these preferences once commit returns.
		Editor editor = getEditor(context).putBoolean(key, value);
		commit(editor);
	}

	public void writeBooleanAsync(Context context, String key, Boolean value)
	{
		writeBooleanAsync(context, key, value, null);
	}

	public void writeBooleanAsync(Context context, String key, Boolean value, ExchangerCallback<Void> callback)
	{
		// The value is unboxed for putBoolean only when the task runs, so a null value fails then,
		// not here.
		getEditorAsync(context, new ExchangerCallbackWriteBoolean(key, value, callback));
	}

	public void writeFloat(Context context, String key, float value)
	{
		Editor editor = getEditor(context).putFloat(key, value);

		commit(editor);

	}

	public void writeFloatAsync(Context context, String key, Float value)
	{
		writeFloatAsync(context, key, value, null);
	}

	public void writeFloatAsync(Context context, String key, Float value, ExchangerCallback<Void> callback)
	{
		getEditorAsync(context, new ExchangerCallbackWriteFloat(key, value, callback));
	}

	public void writeInt(Context context, String key, int value)
	{
		Editor editor = getEditor(context).putInt(key, value);
		commit(editor);
	}

	public void writeIntAsync(Context context, String key, Integer value)
	{
		writeIntAsync(context, key, value, null);
	}

	public void writeIntAsync(Context context, String key, Integer value, ExchangerCallback<Void> callback)
	{
		getEditorAsync(context, new ExchangerCallbackWriteInt(key, value, callback));
	}

	public void writeLong(Context context, String key, long value)
	{
		Editor editor = getEditor(context).putLong(key, value);
		commit(editor);
	}

	public void writeLongAsync(Context context, String key, Long value)
	{
		writeLongAsync(context, key, value, null);
	}

	public void writeLongAsync(Context context, String key, Long value, ExchangerCallback<Void> callback)
	{
		getEditorAsync(context, new ExchangerCallbackWriteLong(key, value, callback));
	}

	public void writeMapAsync(Context context, HashMap<String, Object> map)
	{
		writeMapAsync(context, map, null);
	}

	public void writeMapAsync(Context context, HashMap<String, Object> map, ExchangerCallback<Void> callback)
	{
		// Only String, Long, Integer, Boolean and Float values are written;
		// ExchangerCallbackWriteMap skips anything else.
		getEditorAsync(context, new ExchangerCallbackWriteMap(map, callback));
	}

	public void writeString(Context context, String key, String value)
	{
		Editor editor = getEditor(context).putString(key, value);
		commit(editor);
	}

	public void writeStringAsync(Context context, String key, String value)
	{
		writeStringAsync(context, key, value, null);
	}

	public void writeStringAsync(Context context, String key, String value, ExchangerCallback<Void> callback)
	{
		getEditorAsync(context, new ExchangerCallbackWriteString(key, value, callback));
	}

	/**
	 * Single-method callback used both for final results and for the chained stages between them;
	 * writers and removers pass null of type Void when they finish.
	 */
	public static interface ExchangerCallback<T>
	{

		void backgroundResult(T result);

	}

	/**
	 * First stage of every asynchronous call: it opens the file through the owning exchanger and
	 * hands the SharedPreferences to callback.
	 */
	public static class ExchangerAsyncCallback
			implements TaskExecutor.TaskRunnable
	{

		public PrefsExchanger exchanger;

		public ExchangerCallback callback;

		public ExchangerAsyncCallback(PrefsExchanger exchanger, ExchangerCallback<SharedPreferences> callback)
		{
			this.exchanger = exchanger;
			this.callback = callback;
		}

		@Override
		public void run(Object... objects)
		{
			// Expects objects to hold at least one element with a Context first; anything else
			// throws here.
			Context context = (Context) objects[0];

			SharedPreferences prefs = exchanger.getPrefs(context);

			callback.backgroundResult(prefs);
		}

	}

	/**
	 * Adapter stage that turns SharedPreferences into a new Editor and forwards it, so each writer
	 * or remover starts from a fresh edit.
	 */
	public static class ExchangerCallbackEditor
			implements ExchangerCallback<SharedPreferences>
	{

		public ExchangerCallback<SharedPreferences.Editor> callback;

		public ExchangerCallbackEditor(ExchangerCallback<Editor> callback)
		{
			this.callback = callback;
		}

		@Override
		public void backgroundResult(SharedPreferences prefs)
		{
			callback.backgroundResult(prefs.edit());
		}

	}

	/**
	 * Stage that deletes one or more keys in a single edit saved by a single commit.
	 */
	public static class ExchangerCallbackRemover
			implements ExchangerCallback<SharedPreferences.Editor>
	{

		public ExchangerCallback<Void> callback;

		public final List<String> keys;

		public ExchangerCallbackRemover(String key, ExchangerCallback<Void> callback)
		{
			this.callback = callback;
			// Wrapping the key in a one-element list lets backgroundResult treat single and bulk
			// removal the same way.
			this.keys = new ArrayList<String>();
			this.keys.add(key);
		}

		public ExchangerCallbackRemover(List<String> keys, ExchangerCallback<Void> callback)
		{
			this.keys = keys;
			this.callback = callback;
		}

		@Override
		public void backgroundResult(Editor editor)
		{
			for (String key : keys)
			{
				editor.remove(key);
			}

			// All removals are saved together in one commit; an empty list still commits an
			// unchanged editor.
			commit(editor);

			// Here the completion callback is optional, so removeAsync may be called without one.
			if (this.callback != null)
			{
				callback.backgroundResult(null);
			}
		}

	}

	/**
	 * Stage that writes a map of mixed value types in one edit.
	 */
	public static class ExchangerCallbackWriteMap
			implements ExchangerCallback<SharedPreferences.Editor>
	{

		public ExchangerCallback<Void> callback;

		public final HashMap<String, Object> map;

		public ExchangerCallbackWriteMap(HashMap<String, Object> map, ExchangerCallback<Void> callback)
		{
			this.map = map;
			this.callback = callback;
		}

		@Override
		public void backgroundResult(Editor editor)
		{
			// Values are dispatched on their runtime type. Example: {"a"="x", "b"=5, "c"=2.0} puts
			// "a" as a String and "b" as an int, while the Double 2.0 matches no branch and is
			// skipped, as is any null value.
			for (String key : map.keySet())
			{
				Object value = map.get(key);
				if (value instanceof String)
				{
					editor.putString(key, (String) value);
				}
				else if (value instanceof Long)
				{
					editor.putLong(key, (Long) value);
				}
				else if (value instanceof Integer)
				{
					editor.putInt(key, (Integer) value);
				}
				else if (value instanceof Boolean)
				{
					editor.putBoolean(key, (Boolean) value);
				}
				else if (value instanceof Float)
				{
					editor.putFloat(key, (Float) value);
				}
			}

			// One commit covers the whole map; an empty map commits with no changes.
			commit(editor);

			if (this.callback != null)
			{
				callback.backgroundResult(null);
			}
		}

	}

	/**
	 * Base class for read stages: it holds the key, the default reported when the key is missing,
	 * and the final callback. Subclasses check contains first, so a null default can still be
	 * returned even though the primitive getters cannot take one.
	 */
	public static abstract class ExchangerCallbackReader<T>
			implements ExchangerCallback<SharedPreferences>
	{

		/**
		 * This field has a raw type, so the value passed on is not checked against the callback's
		 * type when the code compiles.
		 */
		public ExchangerCallback callback;

		public final String key;

		public final T defaultValue;

		public ExchangerCallbackReader(String key, T defaultValue, ExchangerCallback callback)
		{
			this.callback = callback;
			this.key = key;
			this.defaultValue = defaultValue;
		}

		public ExchangerCallback getCallback()
		{
			return callback;
		}

		public T getDefaultValue()
		{
			return defaultValue;
		}

		public String getKey()
		{
			return key;
		}

	}

	/**
	 * Base class for write stages: it holds the key and value, and callbackBackgroundResult skips
	 * notification when no callback was given.
	 */
	public static abstract class ExchangerCallbackWriter<T>
			implements ExchangerCallback<SharedPreferences.Editor>
	{

		public ExchangerCallback<Void> callback;

		public final String key;

		public final T value;

		public ExchangerCallbackWriter(String key, T value, ExchangerCallback<Void> callback)
		{
			this.key = key;
			this.value = value;
			this.callback = callback;
		}

		/**
		 * Subclasses call this only after commit, so the callback runs once the edit is saved or
		 * queued.
		 */
		public void callbackBackgroundResult(Void result)
		{
			if (getCallback() != null)
			{
				getCallback().backgroundResult(result);
			}
		}

		public ExchangerCallback<Void> getCallback()
		{
			return callback;
		}

		public String getKey()
		{
			return key;
		}

		public T getValue()
		{
			return value;
		}

	}

	public static class ExchangerCallbackString
			extends ExchangerCallbackReader<String>
	{

		public ExchangerCallbackString(String key, String defaultValue, ExchangerCallback callback)
		{
			super(key, defaultValue, callback);
		}

		@Override
		public void backgroundResult(SharedPreferences prefs)
		{
			final String defaultValue = getDefaultValue();
			final String result;

			// The contains check separates a stored String from a missing key. Example: with the
			// key missing and a default of "x", the callback gets "x".
			if (prefs.contains(getKey()))
			{
				result = prefs.getString(getKey(), null);
			}
			else
			{
				result = defaultValue;
			}

			// The callback is invoked with no null check, so every reader must be given one.
			getCallback().backgroundResult(result);
		}

	}

	public static class ExchangerCallbackWriteString
			extends ExchangerCallbackWriter<String>
	{

		public ExchangerCallbackWriteString(String key, String value, ExchangerCallback<Void> cb)
		{
			super(key, value, cb);
		}

		@Override
		public void backgroundResult(Editor editor)
		{
			// putString accepts null, which Android treats the same as removing the key.
			Editor result = editor.putString(getKey(), getValue());
			commit(result);
			callbackBackgroundResult(null);
		}

	}

	public static class ExchangerCallbackInt
			extends ExchangerCallbackReader<Integer>
	{

		public ExchangerCallbackInt(String key, Integer defaultValue, ExchangerCallback callback)
		{
			super(key, defaultValue, callback);
		}

		@Override
		public void backgroundResult(SharedPreferences prefs)
		{
			final Integer defaultValue = getDefaultValue();
			final Integer result;

			if (prefs.contains(getKey()))
			{
				// The 0 is never used because contains has already confirmed the key; a value of
				// another type stored under this key makes getInt throw ClassCastException.
				result = prefs.getInt(getKey(), 0);
			}
			else
			{
				result = defaultValue;
			}

			getCallback().backgroundResult(result);
		}

	}

	public static class ExchangerCallbackWriteInt
			extends ExchangerCallbackWriter<Integer>
	{

		public ExchangerCallbackWriteInt(String key, Integer value, ExchangerCallback<Void> cb)
		{
			super(key, value, cb);
		}

		@Override
		public void backgroundResult(Editor editor)
		{
			// getValue() is unboxed to int here, so a null value throws NullPointerException while
			// the task runs.
			Editor result = editor.putInt(getKey(), getValue());
			commit(result);
			callbackBackgroundResult(null);
		}

	}

	public static class ExchangerCallbackFloat
			extends ExchangerCallbackReader<Float>
	{

		public ExchangerCallbackFloat(String key, Float defaultValue, ExchangerCallback callback)
		{
			super(key, defaultValue, callback);
		}

		@Override
		public void backgroundResult(SharedPreferences prefs)
		{
			final Float defaultValue = getDefaultValue();
			final Float result;

			if (prefs.contains(getKey()))
			{
				// The 0f fallback is never used because the key is known to exist.
				result = prefs.getFloat(getKey(), 0f);
			}
			else
			{
				result = defaultValue;
			}

			getCallback().backgroundResult(result);
		}

	}

	public static class ExchangerCallbackWriteFloat
			extends ExchangerCallbackWriter<Float>
	{

		public ExchangerCallbackWriteFloat(String key, Float value, ExchangerCallback<Void> cb)
		{
			super(key, value, cb);
		}

		@Override
		public void backgroundResult(Editor editor)
		{
			// A null Float fails on unboxing here, after the task has started.
			Editor result = editor.putFloat(getKey(), getValue());
			commit(result);
			callbackBackgroundResult(null);
		}

	}

	public static class ExchangerCallbackLong
			extends ExchangerCallbackReader<Long>
	{

		public ExchangerCallbackLong(String key, Long defaultValue, ExchangerCallback callback)
		{
			super(key, defaultValue, callback);
		}

		@Override
		public void backgroundResult(SharedPreferences prefs)
		{
			final Long defaultValue = getDefaultValue();
			final Long result;

			if (prefs.contains(getKey()))
			{
				// The 0L is never used; a missing key takes the other branch and reports
				// defaultValue.
				result = prefs.getLong(getKey(), 0L);
			}
			else
			{
				result = defaultValue;
			}

			getCallback().backgroundResult(result);
		}

	}

	public static class ExchangerCallbackWriteLong
			extends ExchangerCallbackWriter<Long>
	{

		public ExchangerCallbackWriteLong(String key, Long value, ExchangerCallback<Void> cb)
		{
			super(key, value, cb);
		}

		@Override
		public void backgroundResult(Editor editor)
		{
			// A null Long fails on unboxing here, so the editor is neither committed nor reported.
			Editor result = editor.putLong(getKey(), getValue());
			commit(result);
			callbackBackgroundResult(null);
		}

	}

	public static class ExchangerCallbackBoolean
			extends ExchangerCallbackReader<Boolean>
	{

		public ExchangerCallbackBoolean(String key, Boolean defaultValue, ExchangerCallback callback)
		{
			super(key, defaultValue, callback);
		}

		@Override
		public void backgroundResult(SharedPreferences prefs)
		{
			final Boolean defaultValue = getDefaultValue();
			final Boolean result;

			if (prefs.contains(getKey()))
			{
				// The false fallback is never used; a missing key reports defaultValue, which may
				// be null.
				result = prefs.getBoolean(getKey(), false);
			}
			else
			{
				result = defaultValue;
			}

			getCallback().backgroundResult(result);
		}

	}

	public static class ExchangerCallbackWriteBoolean
			extends ExchangerCallbackWriter<Boolean>
	{

		public ExchangerCallbackWriteBoolean(String key, Boolean value, ExchangerCallback<Void> cb)
		{
			super(key, value, cb);
		}

		@Override
		public void backgroundResult(Editor editor)
		{
			// A null Boolean fails on unboxing here, before commit and before the callback.
			Editor result = editor.putBoolean(getKey(), getValue());
			commit(result);
			callbackBackgroundResult(null);
		}

	}

}
