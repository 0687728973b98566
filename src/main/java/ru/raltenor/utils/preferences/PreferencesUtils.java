/*
 * Reads typed values from SharedPreferences by key, using each default value's type to pick the
 * getter, and can write through a callback. keys and values are parallel arrays: values[i] is the
 * default for keys[i] and must exist for every key. asyncAction runs the read and any write on a
 * background thread, then hands each key and its value to the callback on the main thread. The
 * read happens before the write, so the callback receives the values as they were before its own
 * write.
 */
package ru.raltenor.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;

import ru.raltenor.utils.project.ArrayUtils;

public class PreferencesUtils {
	
	public static final String PREFS_MAIN_OPTIONS="prefs_main_options";
	
	public static final String KEY_LOGIN = "key_login";
	public static final String KEY_UID = "key_uid";
	public static final String KEY_REMEMBER_LOGIN="key_remember_login";
	
	/**
	 * needToWrite decides whether write gets an editor; read is then called once per key with its
	 * read value.
	 */
	public static interface PreferencesCallback {
		void read(String key, Object value);
		void write(Editor editor);
		boolean needToWrite();
	}

	/**
	 * Base for read-only use: write does nothing and needToWrite is always false, and both are
	 * final so subclasses cannot change them.
	 */
	public static abstract class PreferencesReadCallback implements PreferencesCallback{
		@Override
		public final void write(Editor editor) {}
		
		@Override
		public final boolean needToWrite() {
			return false;
		}
	}
	
	/**
	 * Base for write-only use: needToWrite is always true and read is a final no-op, so the values
	 * read are discarded.
	 */
	public static abstract class PreferencesWriteCallback implements PreferencesCallback{
		@Override
		public final void read(String key, Object value) {}

		@Override
		public final boolean needToWrite() {
			return true;
		}
	}
	
	public static SharedPreferences getSharedPreferences(Context context){
		return getSharedPreferences(context, PREFS_MAIN_OPTIONS);
	}
	
	public static SharedPreferences getSharedPreferences(Context context, String prefsName){
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}
	
	/**
	 * The default's runtime type picks the getter; a null default or a type other than String,
	 * Integer, Long, Boolean or Float yields null.
	 */
	public static Object readPreference(SharedPreferences preferences, String key, Object value){
		Object result = null;
		if(value instanceof String){
			result = preferences.getString(key, (String)value);
		} else if(value instanceof Integer){
			result = preferences.getInt(key, (Integer)value);
		} else if (value instanceof Long) {
			result = preferences.getLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			result = preferences.getBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			result = preferences.getFloat(key, (Float) value);
		}
		return result;
	}
	
	public static void commit(Editor editor) {
		// commit writes synchronously and its result is ignored.
		editor.commit();
	}

	public static void asyncAction(final Context context, final String[] keys, final Object[] values, final PreferencesCallback callback) {
		asyncAction(context, PREFS_MAIN_OPTIONS, keys, values, callback);
	}
	
	/**
	 * Same as the shorter asyncAction overload, always using the main options file.
	 */
	public static void mainOptionsAsyncAction(final Context context, final String[] keys, final Object[] values, final PreferencesCallback callback) {
		asyncAction(context, PREFS_MAIN_OPTIONS, keys, values, callback);
	}
	
	public static void asyncAction(final Context context, final String prefsName, final String[] keys, final Object[] values, 
			final PreferencesCallback callback) {
		
		new AsyncTask<Context, Void, Object>(){
			
			@Override
			public Object doInBackground(Context... params) {
				// params[0] is the context passed to execute below.
				SharedPreferences preferences = getSharedPreferences(params[0], prefsName);
				Object[] result = syncRead(preferences, keys, values);
				if(callback.needToWrite()){
					Editor editor = preferences.edit();
					callback.write(editor);
					commit(editor);
				}
				return result;
			}
			
			@Override
			public void onPostExecute(Object result) {
				// Nothing is delivered when ArrayUtils reports the result empty, e.g. when there
				// were no keys and syncRead returned null.
				if(ArrayUtils.isEmpty(result)){
					return;
				}
				Object[] results = (Object[])result;
				for(int i=0;i<results.length; i++){
					callback.read(keys[i], results[i]);
				}
			}
			
			
		}.execute(context);
	}
    
    public static Object[] syncRead(Context context, String prefsName, String[] keys, Object[] values){
    	SharedPreferences prefs = getSharedPreferences(context, prefsName);
    	return syncRead(prefs, keys, values);
    }
    
    public static Object[] syncRead(Context context, String[] keys, Object[] values){
    	SharedPreferences prefs = getSharedPreferences(context);
    	return syncRead(prefs, keys, values);
    }
    
    public static Object[] syncRead(SharedPreferences prefs, String[] keys, Object[] values){
    	Object[] result = null;
    	// When ArrayUtils reports keys empty the result stays null rather than an empty array.
    	if(!ArrayUtils.isEmpty(keys)){
    		result = new Object[keys.length];
    		for(int i=0;i<keys.length; i++){
    			result[i] = readPreference(prefs, keys[i], values[i]);
    		}
    	}
    
    	return result;
    }
    
}
