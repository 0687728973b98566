/*
 * A CursorLoader that first reads the local content provider and, when that result is judged
 * unusable, blocks its background thread on a remote fetch supplied by a subclass, then queries
 * the provider again. loadInBackground drives the sequence preValidate, loadLocalData,
 * validateData, loadRemoteData, then onRemoteSuccess or onRemoteError, each of which a subclass
 * can override. Remote progress reaches a RemoteLoaderListener through the notify methods, which
 * merge the loader's extras into every bundle they pass on. A finish, abandon or error that
 * arrives while the loader is stopped and no remote run is flagged is kept in pendingResult and
 * replayed by onStartLoading.
 */
package ru.raltenor.discounts.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import ru.raltenor.utils.Logger;

public abstract class RemoteCursorLoader extends CursorLoader {

	public static final String EXTRA_MESSAGE = "RemoteCursorLoader.MESSAGE";
	public static final String EXTRA_CANCELABLE = "RemoteCursorLoader.CANCELABLE";
	public static final String EXTRA_MESSAGE_ID = "RemoteCursorLoader.MESSAGE_ID";
	public static final String TAG = RemoteCursorLoader.class.getSimpleName();

	/**
	 * Built by getDefaultExtra and then merged with the constructor input; bindInitialExtra copies
	 * it into each bundle handed to the listener.
	 */
	public Bundle extras;
	public RemoteLoaderListener listener;
	/**
	 * Static, so all loaders share one main-thread handler, created on first use.
	 */
	public static Handler mainHandler;
	public Handler handler;
	/**
	 * True only while loadRemoteData runs on the background thread; onAbandon checks it to decide
	 * whether an abandon must be reported.
	 */
	public volatile boolean remoteLoading = false;
	/**
	 * Set by notifyOnRemoteLoaderRunning and cleared after a finish, abandon or error is
	 * delivered, and on abandon or reset; while it is true, results reach the listener even if the
	 * loader has stopped.
	 */
	public volatile boolean remoteRunning = false;
	/**
	 * Holds at most one deferred event, so a newer deferred event replaces an older one that has
	 * not been replayed.
	 */
	public RemoteResult pendingResult;

	public static class RemoteResult {
		public enum Type {
			FINISH,
			ABANDON,
			ERROR
		}

		public RemoteResult.Type type;
		public int tagId;
		public Bundle data;

		public RemoteResult(RemoteResult.Type type, int id, Bundle dataExtra) {
			tagId = id;
			data = dataExtra;
			this.type = type;
		}
	}

	public RemoteCursorLoader(Context context) {
		super(context);
		// This constructor leaves listener null, so every notify method does nothing until the
		// field is assigned.
		this.extras = getDefaultExtra();
	}

	public RemoteCursorLoader(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder, RemoteLoaderListener listener, Bundle inputExtra) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
		this.listener = listener;
		this.remoteRunning = false;
		this.extras = getDefaultExtra();
		// putAll runs after the defaults are in place, so an input key that matches a default key
		// wins.
		if(inputExtra != null) {
			this.extras.putAll(inputExtra);
		}
	}

	public RemoteCursorLoader(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder, Bundle inputExtra) {
		this(context, uri, projection, selection, selectionArgs, sortOrder, null, inputExtra);
	}

	/**
	 * Called from the constructors, so an override runs before the subclass's own field
	 * initializers.
	 */
	public Bundle getDefaultExtra() {
		return new Bundle();
	}

	/**
	 * On a duplicate key the loader's extras overwrite what the caller had put in dataExtra;
	 * dataExtra must be non-null.
	 */
	public void bindInitialExtra(Bundle dataExtra) {
		if(extras != null) {
			dataExtra.putAll(extras);
		}
	}

	@Override
	public void deliverResult(Cursor data) {
		// A null cursor, as from a remote error or an inactive loader, is not passed on, so the
		// client gets no delivery for that load.
		if (data != null) {
			super.deliverResult(data);
		}
	}

	/**
	 * Returning false skips the local query, so loadInBackground goes straight to the remote path.
	 */
	public boolean preValidate() {
		return true;
	}

	public Cursor loadLocalData() {
		return super.loadInBackground();
	}

	/**
	 * A non-empty cursor is valid; an empty one is re-checked against the whole table when a
	 * selection is set. Example: selection "type=?" yields 0 rows while the unfiltered table has
	 * 5, so this returns true and the empty local cursor is used without a remote fetch; with no
	 * selection and 0 rows it returns false and triggers the remote load.
	 */
	public boolean validateData(Cursor data) {
		boolean localIsEmpty = (data.getCount() == 0);
		boolean selectionIsEmpty = TextUtils.isEmpty(getSelection());
		if (localIsEmpty && !selectionIsEmpty) {
			Logger.d(TAG, this.toString() + " Validate table");
			Cursor allData = null;
			try {
				allData = getContext().getContentResolver().query(getUri(),
						getProjection(), null, null, null);

				if (allData != null && allData.getCount() > 0) {

					return true;

				} else {

					return false;

				}
			} finally {
				// Only the probe cursor is closed here; the caller still owns data.
				if (allData != null) {
					allData.close();
				}
			}
		} else {

			return !localIsEmpty;

		}
	}

	/**
	 * Runs on the loader's background thread and must block until the remote work ends, returning
	 * true on success; an InterruptedException is handled by loadInBackground.
	 */
	public abstract boolean loadRemoteData() throws InterruptedException;

	public Cursor onRemoteSuccess() {
		// The provider is queried again only while the loader is active; otherwise null is
		// returned and nothing is delivered.
		if (!isAbandoned() && !isReset()) {
			return loadLocalData();
		} else {
			return null;
		}
	}

	public Cursor onRemoteError() {
		return null;
	}

	@Override
	public final Cursor loadInBackground() {
		Cursor result = null;
		Logger.d(TAG, this.toString() + " Start loading...");
		if (preValidate()) {
			result = loadLocalData();
		}
		if (result != null && validateData(result)) {
			Logger.d(TAG, this.toString() +  " Load local data success");
			return result;
		} else {
			if (result != null) {
				// The rejected local cursor is closed before the remote path so it is not left
				// open.
				result.close();
				result = null;
			}
			// Checked before starting remote work so an abandoned or reset loader does not block
			// on a network request.
			if (isAbandoned() || isReset()) {
				Logger.d(TAG, this.toString() + " Loader is inactive");
				return null;
			}
			try {
				remoteLoading = true;
				boolean success = loadRemoteData();
				remoteLoading = false;
				if (success) {
					Logger.d(TAG, this.toString() + " Load remote data success");
					result = onRemoteSuccess();
					return result;
				} else {
					Logger.d(TAG, this.toString() + " Load remote data failed");
					result = onRemoteError();
					return result;
				}
			} catch(InterruptedException e) {
				// result is null here, so an interrupted load returns null.
				remoteLoading = false;
				Logger.e(TAG, this.toString() + " Interrupt remote load", e);
			}
		}
		return result;
	}

	@Override
	public void onAbandon() {
		Logger.d(TAG, this.toString() + " Abandon");
		// The abandon notice must go out before listener is cleared, because every notify method
		// does nothing once listener is null.
		if(remoteLoading) {
			notifyOnRemoteLoaderAbandon(getId(), new Bundle());
		}
		listener = null;
		remoteRunning = false;
		super.onAbandon();
	}

	@Override
	public void onReset() {
		Logger.d(TAG, this.toString() + " Reset");
		super.onReset();
		listener = null;
		remoteRunning = false;
		// Dropping the deferred event keeps a reset loader from replaying stale results when it is
		// started again.
		pendingResult = null;
	}

	public Handler getHandler() {
		if (handler == null) {
			// Prepares a Looper on the calling thread if it has none, so the handler is bound to
			// whichever thread first calls this.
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

	public void notifyOnRemoteLoaderAbandon(int id, Bundle bundle) {
		if (listener != null) {
			// Deferred only when the loader is stopped and no run was flagged. Example: after a
			// code-1 running message sets remoteRunning, a finish arriving while the loader is
			// stopped still goes straight to the listener.
			if (!isStarted() && !remoteRunning) {
				pendingResult = new RemoteResult(RemoteResult.Type.ABANDON, id, bundle);
			} else {
				bindInitialExtra(bundle);
				listener.onRemoteLoaderAbandon(this, id, bundle);
				remoteRunning = false;
			}
		}
	}

	public void notifyOnRemoteLoaderFinished(int id, Bundle bundle) {
		if (listener != null) {
			if (!isStarted() && !remoteRunning) {
				pendingResult = new RemoteResult(RemoteResult.Type.FINISH, id, bundle);
			} else {
				bindInitialExtra(bundle);
				listener.onRemoteLoaderFinished(this, id, bundle);
				remoteRunning = false;
			}
		}
	}

	public void notifyOnRemoteLoaderRunning(int id, Bundle bundle) {
		// A running notice is never deferred; it sets remoteRunning so the later finish or error
		// is delivered even if the loader stops meanwhile.
		if (listener != null) {
			bindInitialExtra(bundle);
			listener.onRemoteLoaderRunning(this, id, bundle);
			remoteRunning = true;
		}
	}

	public void notifyOnRemoteLoaderError(int id, Bundle loggingError) {
		if (listener != null) {
			if (!isStarted() && !remoteRunning) {
				pendingResult = new RemoteResult(RemoteResult.Type.ERROR, id, loggingError);
			} else {
				bindInitialExtra(loggingError);
				listener.onRemoteLoaderError(this, id, loggingError);
				remoteRunning = false;
			}
		}
	}

	@Override
	public void onStartLoading() {
		// Loader.startLoading marks the loader started before calling onStartLoading, so the
		// replayed event goes to the listener instead of being stored again.
		deliverPendingResult();
		super.onStartLoading();
	}

	public final void deliverPendingResult() {
		if(pendingResult != null) {
			switch (pendingResult.type) {
				case FINISH:
					notifyOnRemoteLoaderFinished(pendingResult.tagId, pendingResult.data);
					break;
				case ABANDON:
					notifyOnRemoteLoaderAbandon(pendingResult.tagId, pendingResult.data);
					break;
				case ERROR:
					notifyOnRemoteLoaderError(pendingResult.tagId, pendingResult.data);
					break;
			}
			// Cleared after dispatch so the same event is replayed once.
			pendingResult = null;
		}
	}

	public interface RemoteLoaderListener {
		void onRemoteLoaderFinished(RemoteCursorLoader loader, int id, Bundle Bnd);
		void onRemoteLoaderAbandon(RemoteCursorLoader loader, int id, Bundle Bnd);
		void onRemoteLoaderRunning(RemoteCursorLoader loader, int id, Bundle Bnd);
		void onRemoteLoaderError(RemoteCursorLoader loader, int id, Bundle loggingError);
	}
}
