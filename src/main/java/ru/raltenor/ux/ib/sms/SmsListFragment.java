/*
 * Shows a paged SMS history list and opens the details of a tapped message or message group. The
 * first start, a refresh or a scroll to the list end calls loadSmsHistoryPage, which sends a
 * remote request. onRemoteFinished then restarts a CursorLoader over the SmsHistory content URI,
 * and onLoadFinished swaps the new cursor into the adapter that subclasses supply through
 * createAdapter. The loading flag and loadedCount, shared by the page loader and the scroll
 * listener, keep one request in flight and stop paging once the list holds fewer items than
 * expected. When both dateFrom and dateTo are set, the whole range is fetched in one request and
 * paging is off.
 */
package ru.raltenor.ux.ib.sms;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidquery.AQuery;

import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.Sms;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * Subclasses supply the row adapter; the fragment must be given an arguments Bundle, because
 * onCreate reads it without a null check.
 */
public abstract class SmsListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final int TAG_SMS_HISTORY = 1;
    public static final String EXTRA_SMS_REFRESH_STATUS = "extra_sms_refresh_status";

    // Loader IDs
    public static final int LOADER_SMS_HISTORY = 2;

    /**
     * True while a history request is in flight. loadSmsHistoryPage sets it and onRemoteFinished
     * or onRemoteError clears it; while it is set, the scroll listener starts no further page.
     */
    public boolean loading = false;
    /**
     * onCreate resets this and onStart consumes it, so only the first onStart after creation
     * fetches history and later restarts do not.
     */
    public boolean needsInitialLoad = true;

    /**
     * Number of rows asked for per remote call when no date range is set.
     */
    public static final int SHOW_LAST = 10;
    /**
     * Rows before the end at which the next page is requested; with 0, a page is requested only
     * once the last item is visible.
     */
    public static final int LEAD_COUNT = 0;
    /**
     * Shown as the title of the refresh menu item and kept in the saved instance state across
     * recreation.
     */
    public String refreshStatusTitle;

    public SimpleCursorAdapter adapter;
    public ListView listView;
    public ItemClickListener itemClickListener;
    public String dateFrom;
    public String dateTo;
    /**
     * Item count the list is expected to reach after the current request: 10 for a first page, the
     * adapter count plus 10 for a next page, and 0 for a date range.
     */
    public int loadedCount;
    /**
     * Footer spinner, made visible only while a next page loads; isProgressVisible reads it to
     * tell a next-page load from a full refresh.
     */
    public View progressView;
    public AQuery aQuery;

    public SmsListFragment() {
        itemClickListener = new ItemClickListener();
    }

    /**
     * Collects the tapped row, or the run of adjacent rows that share its groupId, and opens them
     * on a detail screen at the tapped message's index within that run.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            adapter.getCursor().moveToPosition(position);
            Long groupId = ParserUtils.getColumnLongOrNull(adapter.getCursor(), "groupId");
            SmsArrayList smsList = new SmsArrayList();
            List<ParserUtils.FieldsFromClass> fields = ParserUtils.getFieldsFromClass(adapter.getCursor(), Sms.class);
            int positionOfUnique = 0;
            if (groupId != null) {
                // Walks back from the tapped row and counts steps until a row of another group or
                // the first row is reached. For groups A,B,B,B and a tap on row 2, it stops on row
                // 0 (A) with a count of 2.
                while (!adapter.getCursor().isFirst() && adapter.getCursor().moveToPrevious()) {
                    positionOfUnique++;
                    if (!groupId.equals(ParserUtils.getColumnLongOrNull(adapter.getCursor(), "groupId"))){
                        break;
                    }
                }
                // If the walk stopped on a foreign row, it steps forward onto the group's first
                // row and drops the extra count; in the example this gives index 1 within the
                // group.
                if (!groupId.equals(ParserUtils.getColumnLongOrNull(adapter.getCursor(), "groupId"))) {
                    adapter.getCursor().moveToNext();
                    positionOfUnique--;
                }
                // Maps rows forward from the group's first row until the groupId changes or the
                // cursor ends.
                do {
                    final Sms sms = ParserUtils.mapCursorByFieldsList(adapter.getCursor(), Sms.class, fields);
                    if (groupId.equals(sms.groupId)) {
                        smsList.add(sms);
                    } else
                        break;
                } while (adapter.getCursor().moveToNext());
                // On tablets the details replace this fragment in place; on phones they open in a
                // separate activity.
                if (isTablet()) {
                    final ManySmsDetailsFragment detailsFragment = ManySmsDetailsFragment.newInstance(smsList, positionOfUnique);
                    replaceHimself(detailsFragment, R.string.detalnaya_inforamciya_po_sms);
                } else {
                    SmsDetailsActivity.start(getActivity(), smsList, positionOfUnique);
                }
            } else {
                // A row without a groupId is shown alone, at index 0.
                smsList.add(ParserUtils.mapCursorByFieldsList(adapter.getCursor(), Sms.class, fields));
                if (isTablet()) {
                    final ManySmsDetailsFragment detailsFragment = ManySmsDetailsFragment.newInstance(smsList, 0);
                    replaceHimself(detailsFragment, R.string.detalnaya_inforamciya_po_sms);
                } else {
                    SmsDetailsActivity.start(getActivity(), smsList, 0);
                }
            }
        }
    }

    /**
     * Called once per view creation in onCreateView; the adapter starts without a cursor until
     * onLoadFinished swaps one in.
     */
    public abstract SimpleCursorAdapter createAdapter();

    public final boolean isProgressVisible() {
        return progressView.getVisibility() == View.VISIBLE;
    }

    /**
     * A null fromId reloads from the top, while a row id asks for the page after that row.
     */
    public final void loadSmsHistoryPage(Long fromId) {
        int count = SHOW_LAST;
        // A full date range overrides paging: count 0 and no fromId request the whole range at
        // once.
        if (dateFrom != null && dateTo != null) {
            count = 0;
            fromId = null;
        }
        // A first page scrolls to the top and shows the pull-to-refresh progress bar; a next page
        // shows only the footer spinner.
        if (fromId == null) {
            listView.setSelection(0);
            loadedCount = count;
            startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        } else {
            loadedCount = adapter.getCount() + count;
            progressView.setVisibility(View.VISIBLE);
        }
        loading = true;
        RemoteRequest.startGetSmsHistory(this, TAG_SMS_HISTORY, count, fromId, dateFrom, dateTo);
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    /**
     * Paging stays on unless both range bounds are set.
     */
    public boolean isNeedLoadingMore() {
        return dateFrom == null || dateTo == null;
    }

    public class ScrollMoreListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!isNeedLoadingMore())
                return;
            // loadedCount above totalItemCount means the last request returned fewer rows than
            // requested, so no more are asked for.
            if (loading || loadedCount > totalItemCount)
                return;
            // With LEAD_COUNT 0, for example, rows 40–51 visible (firstVisibleItem 40,
            // visibleItemCount 12) out of 52 items give 52 >= 52 and trigger a load.
            final boolean needsLoading = firstVisibleItem + visibleItemCount + LEAD_COUNT >= totalItemCount;
            if (needsLoading) {
                final Cursor c = adapter.getCursor();
                c.moveToLast();
                final Sms sms = ParserUtils.mapCursor(c, Sms.class);
                // The request is posted so that it starts after the current scroll callback
                // returns; the last row's id is parsed as a Long, and a non-numeric id is only
                // logged.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadSmsHistoryPage(Long.valueOf(sms.id));
                            loading = true;
                        } catch (NumberFormatException e) {
                            Logger.e(e);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needsInitialLoad = true;
        if (getArguments().containsKey("extra_date_from")) {
            dateFrom = getArguments().getString("extra_date_from");
        }
        if (getArguments().containsKey("extra_date_to")) {
            dateTo = getArguments().getString("extra_date_to");
        }
        // A restored title keeps the last status text, such as an error, across recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_SMS_REFRESH_STATUS)) {
            refreshStatusTitle = savedInstanceState.getString(EXTRA_SMS_REFRESH_STATUS);
        } else {
            refreshStatusTitle = getString(R.string.poluchenie_istorii_sms);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (refreshStatusTitle != null) {
            outState.putString(EXTRA_SMS_REFRESH_STATUS, refreshStatusTitle);
        }
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateActionBarOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_sms_list, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View view = inflater.inflate(R.layout.fragment_smslist, container, false);
        aQuery = BaseFragmentUtils.aq(view);
        listView = aQuery.id(R.id.lv_sms).getListView();
        setRefreshTarget(listView);
        adapter = createAdapter();
        // The spinner footer starts invisible but keeps its height, so showing it does not shift
        // the rows.
        progressView = inflater.inflate(R.layout.layout_progress, listView, false);
        progressView.setVisibility(View.INVISIBLE);
        listView.addFooterView(progressView, null, false);
        // A spacer footer of offset_bottom_content height keeps the last row clear of the bottom
        // edge.
        View view1 = new View(getActivity());
        view1.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.offset_bottom_content)));
        listView.addFooterView(view1, null, false);
        // The footers are added before setAdapter, which older platform versions require.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new ScrollMoreListener());
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_refresh:
                remoteLoadSmsHistory();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);
        MenuItem mRefreshItem = menu.findItem(R.id.menu_refresh);
        if (mRefreshItem != null) {
            // The refresh item's title doubles as the status line, so each change to
            // refreshStatusTitle needs a menu invalidation to show.
            mRefreshItem.setTitle(refreshStatusTitle);
            mRefreshItem.setVisible(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (needsInitialLoad) {
            needsInitialLoad = false;
            remoteLoadSmsHistory();
        }
    }

    public void remoteLoadSmsHistory() {
        loadSmsHistoryPage(null);
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The custom-view animation runs from loader creation until onLoadFinished or
        // onLoaderReset stops it.
        startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (i) {
            case LOADER_SMS_HISTORY:
                return new CursorLoader(getActivity(), RaltenorContract.SmsHistory.URI_CONTENT, null, null, null, null);

            default:
                throw new UnsupportedOperationException("no such loader with id=" + i);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (cursorLoader.getId()) {
            case LOADER_SMS_HISTORY:
                progressView.setVisibility(View.INVISIBLE);
                // An empty cursor hides the list and shows the tv_netSms view instead.
                if (cursor.moveToFirst()) {
                    adapter.swapCursor(cursor);
                    listView.setVisibility(View.VISIBLE);
                    aQuery.id(R.id.ll_container).visible();
                    aQuery.id(R.id.tv_netSms).gone();
                } else {
                    listView.setVisibility(View.INVISIBLE);
                    aQuery.id(R.id.ll_container).gone();
                    aQuery.id(R.id.tv_netSms).visible();
                }
                break;

            default:
                throw new UnsupportedOperationException("no such loader with id=" + cursorLoader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        switch (cursorLoader.getId()) {
            case LOADER_SMS_HISTORY:
                // Releasing the cursor here keeps the adapter from reading a cursor the loader has
                // closed.
                adapter.swapCursor(null);
                break;

            default:
                throw new UnsupportedOperationException("no such loader with id=" + cursorLoader.getId());
        }
    }

    @Override
    public void onRefreshStarted() {
        super.onRefreshStarted();
        remoteLoadSmsHistory();
    }

    @Override
    public void onRemoteError(int requestId, Bundle data) {
        switch (requestId) {
            case TAG_SMS_HISTORY:
                loading = false;
                progressView.setVisibility(View.INVISIBLE);
                stopRefreshAnimationWithError(RefreshAnimation.AnimationType.PROGRESS_BAR, R.string.oshibka_obnovleniya_istorii_sms);
                break;

            default:
                throw new UnsupportedOperationException("no such loader with id=" + requestId);
        }
    }

    @Override
    public void onRemoteFinished(int requestId, Bundle data) {
        switch (requestId) {
            case TAG_SMS_HISTORY:
                loading = false;
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                // Rereads the SmsHistory content URI so the adapter shows the provider's current
                // rows.
                getLoaderManager().restartLoader(LOADER_SMS_HISTORY, Bundle.EMPTY, this);
                break;

            default:
                throw new UnsupportedOperationException("no such loader with id=" + requestId);
        }
    }

    @Override
    public void onRemoteRunning(int requestId, Bundle data) {
        switch (requestId) {
            case TAG_SMS_HISTORY:
                // The footer spinner already marks a next-page load; otherwise the progress bar is
                // shown.
                if (!isProgressVisible())
                    startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;

            default:
                throw new UnsupportedOperationException("no such loader with id=" + requestId);
        }
    }

    public void setTitleOfSmsRefreshStatus(String refreshStatus) {
        this.refreshStatusTitle = refreshStatus;
    }

}
