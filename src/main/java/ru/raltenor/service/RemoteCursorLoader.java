/*
 * Queries local content through the parent CursorLoader and, when that result is missing or fails
 * validation, has a subclass fetch remote data into local storage and then queries again.
 * loadInBackground drives this: preValidate, loadLocalData, validateData, loadRemoteData, then
 * onRemoteSuccess or onRemoteError. Remote outcomes reach a RemoteLoaderListener through the
 * notify methods. While the loader is neither started nor running, an outcome is held in
 * pendingResult and replayed by onStartLoading. Each Bundle handed to the listener is first merged
 * with defaultExtra.
 */
package ru.raltenor.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import ru.raltenor.utils.project.Logger;

public abstract class RemoteCursorLoader extends CursorLoader {
	public final static String TAG = "RemoteCursorLoader";
	
	public final static String EXTRA_MESSAGE_ID = "RemoteCursorLoader.MESSAGE_ID";
	public final static String EXTRA_MESSAGE = "RemoteCursorLoader.MESSAGE";
	public final static String EXTRA_CANCELABLE = "RemoteCursorLoader.CANCELABLE";
	
	/**
	 * Set on the background thread around loadRemoteData and read by onAbandon, so an abandon
	 * notice goes out only while a remote fetch is in progress.
	 */
	public volatile boolean remoteLoading = false;
	/**
	 * True after a Running notice, false after an outcome is delivered or on reset or abandon;
	 * with isStarted it decides between delivering and queueing.
	 */
	public volatile boolean running = false;
	public Bundle defaultExtra;
	
	public RemoteLoaderListener listener;
	
	/**
	 * Holds at most one queued outcome; a newer queued outcome replaces an older one.
	 */
	public RemoteResult pendingResult;
	/**
	 * Static, so all instances share one main-looper handler, created lazily by getMainHandler.
	 */
	public static Handler mainHandler;
	public Handler handler;
	
	public static class RemoteResult {
		public static enum Type {
			FINISH, ABANDON, ERROR;
		};
		
		public Type type;
		public int loaderId;
		public Bundle extras;
		
		public RemoteResult(Type type, int loaderId, Bundle data) {
			this.loaderId = loaderId;
			this.extras = data;
			this.type = type;
		}
	}

	public RemoteCursorLoader(Context context) {
		super(context);
		this.defaultExtra = getDefaultExtra();
	}

	public RemoteCursorLoader(Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder, Bundle extra) {
		this(context, uri, projection, selection, selectionArgs, sortOrder, null, extra);
	}
	
	public RemoteCursorLoader(Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder, RemoteLoaderListener listener, Bundle extra) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
		
		this.listener = listener;
		this.running = false;
		
		// Caller extras are applied after the overridable defaults, so keys with the same name
		// take the caller's value.
		this.defaultExtra = getDefaultExtra();
		if (extra != null) {
			defaultExtra.putAll(extra);
		}
	}
	
	public Bundle getDefaultExtra() {
		return new Bundle();
	}
	
	public final void dispatchPendingResult() {
		if (pendingResult != null) {
			switch (pendingResult.type) {
				case ABANDON:
					notifyOnRemoteLoaderAbandon(pendingResult.loaderId, pendingResult.extras);
					break;
				case ERROR:
					notifyOnRemoteLoaderError(pendingResult.loaderId, pendingResult.extras);
					break;
				case FINISH:
					notifyOnRemoteLoaderFinished(pendingResult.loaderId, pendingResult.extras);
					break;
				default:
					break;
			}
			// Cleared after dispatch so the same outcome is not replayed on the next start.
			pendingResult = null;
		}
	}
	
	/**
	 * Default keys overwrite same-named keys already in the outcome bundle; extra must not be
	 * null.
	 */
	public void bindInitialExtra(Bundle extra) {
		if (defaultExtra != null) {
			extra.putAll(defaultExtra);
		}
	}
	
	/**
	 * Prepares a looper on the calling thread if it has none; the handler is cached, so later
	 * calls from other threads get the first caller's handler.
	 */
	public Handler getHandler() {
		if (handler == null) {
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			handler = new Handler(Looper.myLooper());
		}
		return handler;
	}
	
	public Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
	
	public void notifyOnRemoteLoaderAbandon(int id, Bundle extras) {
		if (listener != null) {
			// A stopped loader that never sent a Running notice stores the outcome instead; with
			// no listener the outcome is dropped.
			if (!isStarted() && !running) {
				pendingResult = new RemoteResult(RemoteResult.Type.ABANDON, id, extras);
			} else {
				bindInitialExtra(extras);
				listener.onRemoteLoaderAbandon(this, id, extras);
				running = false;
			}
		}
	}
	
	public void notifyOnRemoteLoaderError(int id, Bundle extras) {
		if (listener != null) {
			if (!isStarted() && !running) {
			    pendingResult = new RemoteResult(RemoteResult.Type.ERROR, id, extras);
		    } else {
		    	bindInitialExtra(extras);
				listener.onRemoteLoaderError(this, id, extras);
				running = false;
		    }
		}
	}
	
	public void notifyOnRemoteLoaderFinished(int id, Bundle extras) {
		if (listener != null) {
			if (!isStarted() && !running) {
			    pendingResult = new RemoteResult(RemoteResult.Type.FINISH, id, extras);
		    } else {
		    	bindInitialExtra(extras);
				listener.onRemoteLoaderFinished(this, id, extras);
				running = false;
		    }
		}
	}
	
	/**
	 * Delivered at once whenever a listener exists, and marking running lets later outcomes be
	 * delivered even after the loader stops.
	 */
	public void notifyOnRemoteLoaderRunning(int id, Bundle extras) {
		if (listener != null) {
			bindInitialExtra(extras);
			listener.onRemoteLoaderRunning(this, id, extras);
			running = true;
		}
	}
	
	@Override
	public void onStartLoading() {
		// The queued outcome goes out before the parent starts a new load.
		dispatchPendingResult();
		super.onStartLoading();
	}

	@Override
	public void onReset() {
		Logger.d(TAG, toString() + " Reset");
		super.onReset();
		// With the listener cleared, later notify calls drop their outcomes.
		this.listener = null;
		this.running = false;
		this.pendingResult = null;
		
	}
	
	@Override
	public void onAbandon() {
		Logger.d(TAG, toString() + " Abandon");
		// Sent before the listener is cleared, since afterwards the notify call would do nothing.
		if (remoteLoading) {
			notifyOnRemoteLoaderAbandon(getId(), new Bundle());
		}
		this.listener = null;
		this.running = false;
		super.onAbandon();
	}
	
	@Override
	public void deliverResult(Cursor cursor) {
		// Keeps null results from failed, interrupted or inactive loads away from the loader
		// callbacks.
		if (cursor != null) {
			super.deliverResult(cursor);
		}
	}
	
	@Override
	public final Cursor loadInBackground() {
		Logger.d(TAG, toString() + " Start loading...");
		
		Cursor cursor = null;
		
			if (preValidate()) {
				cursor = loadLocalData();
			}
			
			if (cursor != null && validateData(cursor)) {
				Logger.d(TAG, toString() + " Load local data success");
			} else {
				// True when local rows existed but failed validation; passed to loadRemoteData as
				// backServerDataLoaded.
				final boolean fetched = cursor != null;
				
				if (fetched) {
					// The rejected cursor will not be delivered, so it is closed here.
					cursor.close();
					cursor = null;
				}
				
				// No remote fetch when nobody can receive the result.
				if (isAbandoned() || isReset()) {
					Logger.d(TAG, toString() + " Loader is inactive");
					return null;
				}
				
				try {
					remoteLoading = true;
					boolean loaded = loadRemoteData(fetched);
					remoteLoading = false;
					if (loaded) {
						Logger.d(TAG, toString() + " Load remote data success");
						cursor = onRemoteSuccess();
					} else {
						Logger.d(TAG, toString() + " Load remote data failed");
						cursor = onRemoteError();
					}
				} catch (InterruptedException e) {
					remoteLoading = false;
					Logger.e(TAG, toString() + " Interrupt remote load", e);
				}
			}
		
		return cursor;
	}
	
	/**
	 * Return true if remote data was loaded successfully.
	 * This method runs in background thread.
	 * Implementation of this method loads data into local storage.
	 */
	public abstract boolean loadRemoteData(boolean backServerDataLoaded) throws InterruptedException;
	
	/**
	 * Method check data that is returned by {@link RemoteCursorLoader#loadLocalData() loadLocalData}
	 * This method runs in background thread.
	 * @return true or false
	 */
	public boolean validateData(Cursor cursor) {
		// An empty filtered result is accepted when the table has rows: selection with 0 matches
		// but 3 rows unfiltered returns true. Without a selection, 0 rows is invalid.
		int cnt = cursor.getCount();
		if (cnt == 0 && !TextUtils.isEmpty(getSelection())) {
			Logger.d(TAG, toString() + " Validate table");
			Cursor cr = null;
			try {
				// Same URI and projection without filter or sort; a null cursor from the resolver
				// counts as invalid.
				cr = getContext().getContentResolver().query(getUri(), getProjection(), null, null, null);
				if (cr == null) {
					return false;
				} else {
					return cr.getCount() > 0;
				}
			} finally {
				if (cr != null) {
					cr.close();
				}
			}
		} else {
			return !(cnt == 0);
		}
	}
	
	/**
	 * A subclass returning false skips the local query, so loading goes straight to remote with
	 * fetched false.
	 */
	public boolean preValidate() {
		return true;
	}
	
	/**
	 * Reloads local data unless the loader is abandoned or reset.
	 * This method runs in background thread.
	 */
	public Cursor onRemoteSuccess() {
		// Checked again because abandon or reset may have happened during the remote fetch.
		if (isAbandoned() || isReset()) {
			return null;
		}
		return loadLocalData();
	}
	
	/**
	 * Do nothing. Subclass overrides this method to do something.
	 */
	public Cursor onRemoteError() {
		return null;
	}
	
	/**
	 * Runs the parent query with the configured URI, projection, selection and sort order.
	 */
	public Cursor loadLocalData() {
		return super.loadInBackground();
	}
	
	/**
	 * Callbacks run on whichever thread calls the notify methods.
	 */
	public static interface RemoteLoaderListener {
		public void onRemoteLoaderFinished(RemoteCursorLoader loader, int id, Bundle extras);
        public void onRemoteLoaderError(RemoteCursorLoader loader, int id, Bundle extras);
        public void onRemoteLoaderAbandon(RemoteCursorLoader loader, int id, Bundle extras);
        public void onRemoteLoaderRunning(RemoteCursorLoader loader, int id, Bundle extras);
	}
}
