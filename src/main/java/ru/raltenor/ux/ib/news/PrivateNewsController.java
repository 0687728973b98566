/*
 * Drives the private news list. loadPage cancels any running request and then, from the cancel
 * callback, asks the server for a page after the last loaded id. When that request finishes,
 * onRemoteFinished restarts the loader, which reads the provider by private_news_id descending and
 * hands the cursor to listeners. The filter fields and nextPosition are shared by all these paths;
 * changing the filter resets nextPosition to 0, so the next load goes back to the server.
 * markNewsAsRead posts read marks with an UpdateRowsMessageBox that updates local rows while the
 * request runs, reloads when it finishes, and reverts on error.
 */
package ru.raltenor.ux.ib.news;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.sql.Timestamp;
import java.util.ArrayList;

import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.provider.PrivateNewsProvider;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.CancelMessageBoxesController;

public class PrivateNewsController extends NewsController implements LoaderManager.LoaderCallbacks<Cursor> {

	//---- STATIC: LOADER -------------------------------------------------

	public static final int LOADER_NEWS = 0x2000;
	public static final int LOADER_NEWS_CACHED = 0x2001;

	//---- STATIC: TASK -------------------------------------------------

	public static final int LIMIT_OF_ROWS = 10;
	public static final int TAG_LOAD_NEWS = 0x1000;
	public static final int TAG_READ_NEWS = 0x1001;

	//---- INTERNAL -------------------------------------------------------

	public String dateFrom;
	public String dateTo;
	/**
	 * Number of rows the list should hold after the current request. A value of 0 means nothing
	 * has been fetched for the current filter, which makes load(false) fetch the first page from
	 * the server.
	 */
	public int nextPosition = 0;
	public NewsType newsType = NewsType.ALL;

	//---- CTOR/DTOR ------------------------------------------------------

	public PrivateNewsController(BaseFragment fragment) {
		super(fragment);
	}

	//---- OVERRIDE: NewsController ---------------------------------------

	@Override
	public void setNewsTypeDate(String dateFrom, String dateTo) {
		// Empty strings are rejected as well as null.
		if (TextUtils.isEmpty(dateFrom) || TextUtils.isEmpty(dateTo)) {
			throw new IllegalArgumentException("Arguments dateFrom or dateTo can't be null");
		}

		// The same range as before keeps the fetched rows and nextPosition; a new range resets
		// paging to the first page.
		if (!TextUtils.equals(this.dateFrom, dateFrom) || !TextUtils.equals(this.dateTo, dateTo)) {
			newsType = NewsType.DATE;
			this.dateFrom = dateFrom;
			this.dateTo = dateTo;
			nextPosition = 0;
		}
	}

	@Override
	public void setNewsType(NewsType newsType) {
		if (NewsType.DATE.equals(newsType)) {
			throw new IllegalArgumentException(
				"Please use method setNewsType(NewsType newsType, String dateFrom, String dateTo)");
		}

		// Only a real change of type clears the dates and the paging.
		if (!this.newsType.equals(newsType)) {
			dateFrom = null;
			dateTo = null;
			this.newsType = newsType;
			nextPosition = 0;
		}
	}

	@Override
	public NewsType getNewsType() {
		return newsType;
	}

	@Override
	public String[] getNewsDates() {
		return new String[]{dateFrom, dateTo};
	}

	@Override
	public boolean hasNext() {
		// Example: requesting one page of 10 sets nextPosition to 10. A cursor of 10 rows gives
		// true; a cursor of 7 rows means the server ran out, and gives false.
		return (getCursor() == null) || (nextPosition <= getCursor().getCount());
	}

	@Override
	public void load(boolean useCash) {
		if (!isLoading()) {
			// The first load without cache asks the server. Otherwise an existing cursor is
			// delivered again, or the loader reads whatever the provider holds.
			if ((nextPosition == 0) && !useCash) {
				loadPage(LIMIT_OF_ROWS, false);
			} else {
				if (getCursor() != null) {
					notifyOnFinishLoading(getCursor());
				} else {
					notifyOnStartLoading(false);
					restartLoader(useCash);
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
		// A cached reload rereads the provider; otherwise the first page is fetched again with no
		// last id.
		if (!isLoading()) {
			if (useCash) {
				restartLoader(true);
			} else {
				loadPage(LIMIT_OF_ROWS, true);
			}
		}
	}

	@Override
	public void markNewsAsRead(Long[] id) {
		// An empty array returns before notifyOnStartLoading, so no loading state is left open.
		if (id.length == 0) {
			return;
		}
		notifyOnStartLoading(false);
		// Progress is reported to the UpdateRowsMessageBox passed here; the onRemote methods below
		// ignore TAG_READ_NEWS.
		RemoteRequest.startPostPrivateNewsRead(getContext(), new UpdateRowsMessageBox(getContext(), id),
			TAG_READ_NEWS, id);
	}

	@Override
	public boolean onRemoteRunning(int tag, Bundle resultData) {
		return tag == TAG_LOAD_NEWS;
	}

	@Override
	public boolean onRemoteFinished(int tag, Bundle resultData) {
		if (tag == TAG_LOAD_NEWS) {
			// Once a page request finishes, the non-cached loader rereads the provider, and
			// onLoadFinished hands the cursor on.
			restartLoader(false);
			return true;
		}

		return false;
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
			// Both ids run the same query; they differ only in how onLoadFinished treats the
			// result.
			case LOADER_NEWS_CACHED:
				return new CursorLoader(getContext(), PrivateNewsProvider.PrivateNews.URI_CONTENT, null, null, null,
					"private_news_id DESC");
			default:
				return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		switch (loader.getId()) {
			case LOADER_NEWS_CACHED:
				// An empty cache falls back to load() and breaks without delivering the empty
				// cursor.
				if (data.getCount() == 0) {
					load();
					break;
				} else {
					// A filled cache sets nextPosition to its row count and falls through into
					// LOADER_NEWS to deliver the rows, so next() pages on from there. For example,
					// 25 cached rows give nextPosition 25.
					nextPosition = data.getCount();
				}
			case LOADER_NEWS:
				notifyOnFinishLoading(data);
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == LOADER_NEWS || loader.getId() == LOADER_NEWS_CACHED) notifyInvalidateCursor();
	}

	//---- INTERNAL -------------------------------------------------------

	public final void loadPage(final int limit, final boolean reload) {
		// When appending, 10 loaded rows and a limit of 10 give nextPosition 20. A reload or a
		// first page sets it to just the limit.
		if (getCursor() != null && !reload) {
			notifyOnStartLoading(true);
			nextPosition = limit + getCursor().getCount();
		} else {
			notifyOnStartLoading(false);
			nextPosition = limit;
		}

		// The fetch starts inside the cancel callback given to stopWithCallback, so it runs only
		// when that callback fires.
		RemoteRequest.stopWithCallback(getContext(),
			getFragment().createCancelMessageBox(new CancelMessageBoxesController.CancelCallback() {
				@Override
				public void onCancel() {
					Long lastPrivateNewsId = null;
					// The cursor is read when the callback runs, not when loadPage was called. Its
					// last row holds the lowest id because of the descending sort, and that id is
					// sent as the paging point; a reload or an empty list sends null.
					if (!reload && getCursor() != null && getCursor().moveToLast()) {
						lastPrivateNewsId = ParserUtils.getColumnLong(getCursor(), "private_news_id");
					}

					RemoteRequest.startGetPrivateNews(getFragment(), TAG_LOAD_NEWS,
						newsType, dateFrom, dateTo,
						lastPrivateNewsId, limit);
				}
			}));
	}

	public final void restartLoader(final boolean isCached) {
		final Fragment fragment = getFragment();
		// Returns quietly when the fragment is gone or detached, so a late server result never
		// reaches its LoaderManager.
		if (fragment == null
			|| fragment.getActivity() == null
			|| !fragment.isAdded()
			|| fragment.isDetached()) {
			return;
		}

		fragment.getLoaderManager().restartLoader(isCached ? LOADER_NEWS_CACHED : LOADER_NEWS,
			Bundle.EMPTY, this);
	}

	public class UpdateRowsMessageBox extends MessageBox {

		//---- internal ---------------------------------------

		public Long[] ids;

		//---- ctor/dtor --------------------------------------

		public UpdateRowsMessageBox(Context context, Long[] ids) {
			// new Handler() binds to the Looper of the thread that builds this box, so
			// onReceiveMessage runs on that thread.
			super(new Handler());
			this.ids = ids;
		}

		//---- methods ----------------------------------------

		@Override
		public void onReceiveMessage(int tag, int status, Bundle resultData) {
			// 1 stores the read time, 2 reloads the list, 3 reverts the read mark
			switch (status) {
				case STATUS_RUNNING:
					// While the request runs, the current time is stored as readTime with synced
					// false, so the rows carry a read time before the server answers.
					markRead();
					break;
				case STATUS_FINISHED:
					restartLoader(false);
					break;
				case STATUS_ERROR:
					// On error, listeners get the error first; then readTime is set back to empty
					// with synced false.
					clearReadTime(resultData);
					break;
			}
		}

		public final void markRead() {
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			ContentProviderOperation.Builder builder;
			String readTime = DateUtils.convert(new Timestamp(System.currentTimeMillis()), DateUtils.FORMAT);

			for (Long id : ids) {
				builder = ContentProviderOperation.newUpdate(PrivateNewsProvider.PrivateNews.URI_CONTENT);
				builder.withValue("readTime", readTime);
				builder.withValue("synced", RaltenorContract.BaseEntity.FALSE_VALUE);
				builder.withSelection("private_news_id = ?", new String[]{id.toString()});

				operations.add(builder.build());
			}

			try {
				getContext().getContentResolver().applyBatch("ru.raltenor.private_news",
					operations);
			} catch (RemoteException | OperationApplicationException | NullPointerException e) {
				Logger.e(e);
			}
		}

		public final void clearReadTime(Bundle resultData) {
			notifyOnError(resultData);
			ArrayList<ContentProviderOperation> operations = new ArrayList<>();
			ContentProviderOperation.Builder builder;

			for (Long id : ids) {
				// Null ids are skipped here.
				if (id != null) {
					builder = ContentProviderOperation.newUpdate(PrivateNewsProvider.PrivateNews.URI_CONTENT);
					builder.withValue("readTime", "");
					builder.withValue("synced", RaltenorContract.BaseEntity.FALSE_VALUE);
					builder.withSelection("private_news_id =? ", new String[]{id.toString()});

					operations.add(builder.build());
				}
			}

			try {
				if (getContext()!=null)
					getContext().getContentResolver().applyBatch("ru.raltenor.private_news",
						operations);
			} catch (RemoteException | OperationApplicationException | NullPointerException e) {
				Logger.e(e);
			}

		}
	}
}
