/*
 * Drives the public news list. Public news has one fixed filter, so the filter setters do nothing,
 * getNewsType always returns ALL and getNewsDates returns an empty array. loadPage cancels any
 * running request and, from the cancel callback, asks the server for every row up to nextPosition.
 * When that finishes, onRemoteFinished restarts the loader, which reads the provider by
 * public_news_id descending and hands the cursor to listeners. markNewsAsRead writes read times
 * through PublicNewsHelper and then reloads the cursor on the UI thread.
 */
package ru.raltenor.ux.ib.news;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import ru.raltenor.provider.PublicNewsProvider;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.CancelMessageBoxesController;

public class PublicNewsController extends NewsController implements LoaderManager.LoaderCallbacks<Cursor> {

	//---- STATIC: LOADER -------------------------------------------------

	public static final String TAG = "PublicNewsController";

	public static final int LOADER_NEWS = 0x2000;

	//---- STATIC: TASK ---------------------------------------------------

	public static final int LIMIT_OF_ROWS = 10;
	public static final int TAG_LOAD_NEWS = 0x1000;

	//---- INTERNAL -------------------------------------------------------

	public int nextPosition = 0;

	//---- CTOR/DTOR ------------------------------------------------------

	public PublicNewsController(BaseFragment fragment) {
		super(fragment);
	}

	//---- OVERRIDE: NewsController ---------------------------------------

	@Override
	public void setNewsType(NewsType newsType) {
	}

	@Override
	public void setNewsTypeDate(String dateFrom, String dateTo) {
	}

	@Override
	public NewsType getNewsType() {
		return NewsType.ALL;
	}

	@Override
	public String[] getNewsDates() {
		return new String[]{};
	}

	@Override
	public boolean hasNext() {
		// Example: after two pages nextPosition is 20. 20 rows give true; 14 rows mean the list is
		// complete, and give false.
		return (getCursor() == null) || (nextPosition <= getCursor().getCount());
	}

	@Override
	public void load(boolean useCash) {
		if (!isLoading()) {
			// Only the first uncached load goes to the server; later calls deliver the cursor
			// again or reread the provider.
			if ((nextPosition == 0) && !useCash) {
				loadPage(LIMIT_OF_ROWS, false);
			} else {
				if (getCursor() != null) {
					notifyOnFinishLoading(getCursor());
				} else {
					notifyOnStartLoading(false);
					restartLoader();
				}
			}
		}
	}

	@Override
	public void next(boolean forse) {
		if (!isLoading() && (forse || hasNext())) {
			loadPage(LIMIT_OF_ROWS, false);
		}
	}

	@Override
	public void reload(boolean useCash) {
		if (!isLoading()) {
			if (useCash) {
				restartLoader();
			} else {
				try {
					// A network reload first drops the stored last_public_news_request value.
					// commit writes it at once, and any failure is only printed before the fetch
					// goes ahead.
					getContext().getSharedPreferences("PREFS", 0).edit().remove("last_public_news_request").commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadPage(LIMIT_OF_ROWS, true);
			}
		}
	}

	@Override
	public void markNewsAsRead(final Long[] ids) {
		notifyOnStartLoading(false);
		// Even with nothing to mark, the loader restarts so that onLoadFinished closes the loading
		// state opened just above.
		if (ArrayUtils.isEmpty(ids)) {
			restartLoaderOnUiThread();
			return;
		}
		Runnable onComplete = new Runnable() {

			@Override
			public void run() {
				// onComplete runs inside the helper task, whose thread is not fixed here, so the
				// restart is moved to the UI thread.
				restartLoaderOnUiThread();
			}
		};
		PublicNewsHelper.markAsRead(getContext(), onComplete, ids);
	}

	@Override
	public boolean onRemoteRunning(int tag, Bundle resultData) {
		return tag == TAG_LOAD_NEWS;
	}

	@Override
	public boolean onRemoteFinished(int tag, Bundle resultData) {
		if (tag == TAG_LOAD_NEWS) {
			restartLoader();
			return true;
		}

		return false;
	}


	public final void restartLoaderOnUiThread() {
		// Without an Activity context nothing is scheduled.
		if (getContext() instanceof Activity)
			((Activity) getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					restartLoader();
				}
			});
	}

	@Override
	public boolean onRemoteError(int tag, Bundle resultData) {
		if (tag == TAG_LOAD_NEWS) {
			notifyOnError(resultData);
			return true;
		}

		return false;
	}

	//---- OVERRIDE: LoaderCallbacks<Cursor> ------------------------------

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
			case LOADER_NEWS:
				return new CursorLoader(getContext(), PublicNewsProvider.PublicNews.URI_CONTENT, null, null, null,
					"public_news_id DESC");
			default:
				return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == LOADER_NEWS) {
			notifyOnFinishLoading(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == LOADER_NEWS) notifyInvalidateCursor();
	}

	//---- INTERNAL -------------------------------------------------------

	public final void loadPage(final int limit, final boolean reload) {
		// Example: with 10 rows shown, next() sets nextPosition to 20, and the request below asks
		// for 20 rows.
		if (getCursor() != null && !reload) {
			notifyOnStartLoading(true);
			nextPosition = limit + getCursor().getCount();
		} else {
			notifyOnStartLoading(false);
			nextPosition = limit;
		}

		RemoteRequest.stopWithCallback(getContext(),
			getFragment().createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
				@Override
				public void onCancel() {
					// A last id of 0 is always sent and the handler replaces the stored rows, so
					// every page is requested from the newest row with all rows wanted so far.
					Long lastPublicNewsId = 0L;

					RemoteRequest.startGetPublicNews(getFragment(), TAG_LOAD_NEWS,
						NewsType.ALL, null, null,
						lastPublicNewsId, nextPosition);
				}
			}));
	}

	public final void restartLoader() {
		// Restarting drops the old cursor and runs a fresh query through onCreateLoader.
		getFragment().getLoaderManager().restartLoader(LOADER_NEWS,
			Bundle.EMPTY, this);
	}
}
