/*
 * Shows ATM and office geo points in a RecyclerView that is fed cursors by GeoPointsListPresenter,
 * and keeps that list in step with options, filters, location and status broadcasts. onCreate
 * restores the filter, ids and point from saved state or arguments and builds the
 * MapLoaderStrategy. onViewCreated attaches the adapter, and onResume registers the status
 * receiver and schedules a reload. Every reload passes through scheduleReload, which posts
 * reloadRunnable on the view with a 200 ms delay, so bursts of triggers collapse into one
 * presenter load. Status freshness read from preferences sets the adapter's status flags, narrows
 * the strategy's open-now options and decides whether the stale-status dialog appears.
 */
package ru.raltenor.maps.ux.geopoints.list;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.R;
import ru.raltenor.maps.base.fragment.BaseLocationFragment;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.services.GeoPointOrderUpdateService;
import ru.raltenor.maps.services.GeoPointStatusUpdateService;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.maps.ux.dialogs.DialogUtils;
import ru.raltenor.maps.ux.geopoints.FilterContentFragment;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.preferences.PrefsOptions;
import ru.raltenor.utils.preferences.PrefsOptions.GeoPointOptions;

import unnamed.GeoPointsListAdapter;

public class GeoPointsListFragment extends BaseLocationFragment<GeoPointsListPresenter> implements GeoPointsListView, FilterContentFragment {

    /**
     * Delay in milliseconds before reloadRunnable runs; because the pending runnable is removed
     * before each new post, triggers inside this window produce a single load.
     */
    public static final int UPDATE_DELAY = 200;

    public static final String TAG = GeoPointsListFragment.class.getSimpleName();
    public static final String EXTRA_ATM_IDS = TAG + "::extra_atm_ids";
    public static final String EXTRA_OFFICE_IDS = TAG + "::extra_office_ids";
    /**
     * These keys are used both for newInstance arguments and for onSaveInstanceState, so onCreate
     * can read either source with the same code.
     */
    public static final String EXTRA_GEO_POINT_ROW = TAG + "::extra_geo_point_row";
    public static final String EXTRA_FILTER = TAG + "::extra_filter";
    /* For Orientation Change & Save State */
    public static final String EXTRA_ITEM_POSITION = TAG + "::extra_item_position";
    RecyclerView geoPointsList;
    TextView emptyView;

    /**
     * Posted on the fragment's view by scheduleReload; it checks isAdded because the delayed run
     * can happen after the fragment is detached.
     */
    Runnable reloadRunnable;
    GeoPointsListAdapter adapter;
    String filter;
    /**
     * Restored in onCreate or changed by the receiver, then passed unchanged into every
     * MapLoaderStrategy that createLoaderStrategy builds.
     */
    long atmIds[];
    long officeIds[];
    GeoPoint geoPoint;
    /**
     * Volatile so that a replacement made by setGeoPointOptions or by the async read in onResume
     * is visible to whichever thread reads it next.
     */
    volatile GeoPointOptions options = new PrefsOptions.GeoPointOptions();
    /**
     * Last freshness values pushed to the adapter; refreshStatus compares fresh preference reads
     * against these to detect a change.
     */
    volatile boolean atmStatusActual = false;
    volatile boolean officeStatusActual = false;
    /**
     * Stops the stale-status dialog from showing again until both statuses become actual or new
     * options are set.
     */
    boolean statusDialogShown = false;
    /**
     * Set only when the status receiver gets the finish action; until then
     * showStatusDialogIfNeeded does nothing.
     */
    boolean statusUpdateFinished = false;
    /**
     * Starts at -1 so the first applied cursor always counts as changed; for example, a first
     * cursor of 12 rows forces a refresh, and a later 12-row cursor does not.
     */
    int lastCount = -1;
    private Future loadFuture;
    /**
     * Restored first visible row; applyCursor consumes it once on the first non-empty cursor, and
     * only values above 0 cause a scroll.
     */
    private int pendingScrollPosition = 0;

    {
        // Adjusts the starting options from the global flags. Each option is cleared when the
        // matching feature is disabled.
        if (RaltenorMaps.Options.cashOutDisabled) {
            options.atmCashOut = false;
        }
        if (RaltenorMaps.Options.officesDisabled) {
            options.offices = false;
        }
        if (RaltenorMaps.Options.terminalsDisabled) {
            options.atms = false;
        }
        if (RaltenorMaps.Options.cashInDisabled) {
            options.atmCashIn = false;
        }
    }

    ExecutorService cursorExecutorService = Executors.newFixedThreadPool(2);
    /**
     * Main-thread handler, used in onCreate to defer the first location update.
     */
    Handler cursorUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Both services are started in onStart and stopped in onStop; the status service is also
     * watched between onResume and onPause.
     */
    GeoPointStatusUpdateService statusUpdateService = new GeoPointStatusUpdateService();
    GeoPointOrderUpdateService orderUpdateService = new GeoPointOrderUpdateService();
    private BaseBroadcastReceiver statusReceiver;
    /**
     * Rebuilt by createLoaderStrategy whenever options, filter, freshness or the factory change,
     * and handed to the presenter for each load.
     */
    private MapLoaderStrategy loaderStrategy;
    private MapLoaderStrategy.StrategyFactory strategyFactory;
    /**
     * Set by both the typed and the untyped progress callbacks; loadList reads it to postpone
     * overlapping loads.
     */
    private boolean loading = false;
    private GeoPointsListFragmentDelegate delegate = new GeoPointsListFragmentBehavior();
    /**
     * Reads the delegate at click time, so a delegate set later through setDelegate still receives
     * clicks.
     */
    GeoPointsListAdapter.GeoPointClickListener clickListener = new GeoPointsListAdapter.GeoPointClickListener() {
        @Override
        public void onItemClick(final GeoPoint geopoint) {
            delegate.onGeoPointItemClick(geopoint);
        }
    };

    {
        reloadRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                loadList();
            }
        };
    }

    /**
     * All values are null here, so buildArgs returns an empty Bundle and onCreate leaves every
     * field at its default.
     */
    public static GeoPointsListFragment newInstance() {
        return newInstance(null, null, null, null);
    }

    /**
     * Stores only non-null values, and drops empty arrays, so onCreate finds no key and keeps the
     * field null; for example, atmIds = {} adds nothing.
     */
    public static Bundle buildArgs(String filter, GeoPoint geoPoint, long atmIds[], long officeIds[]) {
        final Bundle args = new Bundle();
        if (filter != null) {
            args.putString(EXTRA_FILTER, filter);
        }
        if (atmIds != null && atmIds.length > 0) {
            args.putLongArray(EXTRA_ATM_IDS, atmIds);
        }
        if (officeIds != null && officeIds.length > 0) {
            args.putLongArray(EXTRA_OFFICE_IDS, officeIds);
        }
        if (geoPoint != null) {
            args.putSerializable(EXTRA_GEO_POINT_ROW, geoPoint);
        }
        return args;
    }

    public static GeoPointsListFragment newInstance(String filter, GeoPoint geoPoint, long atmIds[], long officeIds[]) {
        final GeoPointsListFragment fragment = new GeoPointsListFragment();
        fragment.setArguments(buildArgs(filter, geoPoint, atmIds, officeIds));
        return fragment;
    }

    /**
     * Unboxes each Long into a primitive array; a null array stays null, and an empty array
     * becomes an empty one that buildArgs then drops.
     */
    public static GeoPointsListFragment newInstance(final Long[] atmIds, final Long[] officeIds) {
        long retAtmIds[];
        if (atmIds != null) {
            retAtmIds = new long[atmIds.length];
            for (int i = atmIds.length - 1; i >= 0; i--) {
                retAtmIds[i] = atmIds[i];
            }
        } else {
            retAtmIds = null;
        }

        long retOfficeIds[];
        if (officeIds != null) {
            retOfficeIds = new long[officeIds.length];
            for (int i = officeIds.length - 1; i >= 0; i--) {
                retOfficeIds[i] = officeIds[i];
            }
        } else {
            retOfficeIds = null;
        }

        return newInstance(null, null, retAtmIds, retOfficeIds);
    }

    @Override
    public GeoPointsListPresenter createPresenter() {
        return new GeoPointsListPresenter(new GeoPointsListDataService(this), this);
    }

    /**
     * Rereads ATM and office freshness from preferences. When forced or when either value differs
     * from the stored flags, it updates the adapter, rebinds rows from the first visible one, and
     * on the UI thread checks the dialog and rebuilds the strategy. Only a forced call schedules a
     * reload, and an unchanged, unforced call just rechecks the dialog.
     */
    private void refreshStatus(final boolean forceUpdate) {
        if (!isAdded()) {
            return;
        }
        boolean actual = isAtmStatusActual();
        boolean actualOffice = isOfficeStatusActual();

        boolean refresh = false;

        if (forceUpdate || (atmStatusActual != actual) || (officeStatusActual != actualOffice)) {
            refresh = true;
        }

        if (refresh && getActivity() != null && isAdded()) {
            atmStatusActual = actual;
            officeStatusActual = actualOffice;

            adapter.setIsActualAtmStatus(atmStatusActual);
            adapter.setIsActualOfficeStatus(officeStatusActual);
            adapter.notifyItemRangeChanged(geoPointsList.getChildAdapterPosition(geoPointsList.getChildAt(0)),
                    geoPointsList.getChildAdapterPosition(geoPointsList.getChildAt(geoPointsList.getChildCount() - 1)));

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showStatusDialogIfNeeded();
                    // The strategy must be rebuilt because createLoaderStrategy keeps the open-now
                    // filters only while the matching status is actual.
                    createLoaderStrategy();
                }
            });
            if (forceUpdate) {
                scheduleReload();
            }
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showStatusDialogIfNeeded();
                }
            });
        }
    }

    /**
     * Called only with a non-empty cursor from onGeoPointsLoadFinish. A change in row count forces
     * a status refresh and so a reload; for example, count 12 after -1 forces one, and the reload
     * returning 12 again ends the cycle.
     */
    protected void applyCursor(final Cursor cursor) {
        if (adapter != null) {
            boolean refreshStatus = false;
            // moveToFirst fails on an empty cursor, so either test shows the empty message.
            if (!cursor.moveToFirst() || !(cursor.getCount() > 0)) {
                showEmptyMessage(R.string.bankomaty_ili_ofisy_ne_naydeny);
            } else {
                hideEmptyView();
                if (pendingScrollPosition > 0) {
                    geoPointsList.smoothScrollToPosition(pendingScrollPosition);
                    pendingScrollPosition = 0;
                }
            }

            if (lastCount != cursor.getCount()) {
                refreshStatus = true;
            }
            refreshStatus(refreshStatus);
            lastCount = cursor.getCount();
        }
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateInsideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.raltenor_maps_fragment_geopoints_list, container, false);

        geoPointsList = (RecyclerView) view.findViewById(R.id.lv_geopointsList);
        emptyView = (TextView) view.findViewById(R.id.tvEmpty);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onGeoPointsLoadFinish(final GeoPointUIResponse response) {
        if (loadFuture != null) {
            loadFuture.cancel(true);
        }
        // A null or empty result clears the adapter and ends the first-load progress; lastCount is
        // not updated on this path.
        if (response == null || response.geoPointCursor == null || !(response.geoPointCursor.getCount() > 0)) {
            adapter.changeCursor(null);
            showEmpty();
            showEmptyMessage(R.string.bankomaty_ili_ofisy_ne_naydeny);
            onStopProgress(ProgressType.FIRST);
            return;
        }
        // A result arriving after detach is dropped, and the adapter keeps its previous cursor.
        if (isAdded()) {
            adapter.changeCursor(response.geoPointCursor);
            applyCursor(response.geoPointCursor);
            adapter.notifyDataSetChanged();
            onStopProgress(ProgressType.FIRST);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // The location is saved before the isAdded check, so it is stored even when the fragment
        // can no longer start the order update.
        GeoPointPreferences.saveLocation(getContext(), location);
        if (!isAdded()) {
            return;
        }
        GeoPointOrderUpdateService.startUpdateLocation(getActivity(), location);
    }

    @Override
    public void onPause() {
        // Paired with registerStatusReceiver in onResume, so broadcasts are handled only while the
        // fragment is resumed.
        unregisterStatusReceiver();
        super.onPause();
    }

    @Override
    public void onRefreshStarted() {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // Pull to refresh goes to reloadList, the forced server reload, instead of the normal
        // debounced load.
        getPresenter().reloadList(loaderStrategy);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerStatusReceiver();
        // The callback rebuilds the strategy and reloads only when the options read differ from
        // the current ones.
        PrefsOptions.readGeoPointOptionsAsync(getActivity(), result -> {
            if (options == null || !result.equals(options)) {
                options = result;
                createLoaderStrategy();
                scheduleReload();
            }
        }, options);
        // A reload is scheduled at once with the current options; if the callback also schedules
        // one within 200 ms, the two merge.
        scheduleReload();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (filter != null) {
            outState.putString(EXTRA_FILTER, filter);
        }

        if (atmIds != null) {
            outState.putLongArray(EXTRA_ATM_IDS, atmIds);
        }

        if (officeIds != null) {
            outState.putLongArray(EXTRA_OFFICE_IDS, officeIds);
        }

        if (geoPoint != null) {
            outState.putSerializable(EXTRA_GEO_POINT_ROW, geoPoint);
        }

        final LinearLayoutManager layoutManager = (LinearLayoutManager) geoPointsList.getLayoutManager();
        // This returns RecyclerView.NO_POSITION (-1) for an empty list; applyCursor ignores values
        // that are not above 0.
        final int position = layoutManager.findFirstVisibleItemPosition();
        outState.putSerializable(EXTRA_ITEM_POSITION, position);
    }

    @Override
    public void onStart() {
        super.onStart();
        statusUpdateService.onStart(getContext());
        orderUpdateService.onStart(getContext());
    }

    @Override
    public void onStartProgress(ProgressType type) {
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading = true;
                    showContentProgress();
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        statusUpdateService.onStop();
        orderUpdateService.onStop();
    }

    @Override
    public void onStopProgress(ProgressType type) {
        if (isAdded()) {
            getActivity().runOnUiThread(() -> {
                loading = false;
                switch (type) {
                    case RELOAD:
                        stopRefresh();
                        break;
                    case FIRST:
                        showContent();
                        break;
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setRefreshTargetView(geoPointsList);
        // The adapter survives view recreation and is created only once, with no cursor, until a
        // load delivers one.
        if (adapter == null) {
            adapter = new GeoPointsListAdapter(null);
            adapter.setGeoPointClickListener(clickListener);
        }

        geoPointsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        geoPointsList.setAdapter(adapter);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.ofisy_i_bankomaty);

        // Saved state takes precedence over arguments, so values changed after creation, such as a
        // filter from a broadcast, survive recreation.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_FILTER)) {
                filter = savedInstanceState.getString(EXTRA_FILTER);
            }
            if (savedInstanceState.containsKey(EXTRA_ATM_IDS)) {
                atmIds = savedInstanceState.getLongArray(EXTRA_ATM_IDS);
            }
            if (savedInstanceState.containsKey(EXTRA_OFFICE_IDS)) {
                officeIds = savedInstanceState.getLongArray(EXTRA_OFFICE_IDS);
            }
            if (savedInstanceState.containsKey(EXTRA_GEO_POINT_ROW)) {
                geoPoint = (GeoPoint) savedInstanceState.getSerializable(EXTRA_GEO_POINT_ROW);
            }
            if (savedInstanceState.containsKey(EXTRA_ITEM_POSITION)) {
                pendingScrollPosition = savedInstanceState.getInt(EXTRA_ITEM_POSITION);
            }
        }

        // Built after the fields are restored, because the strategy is made from them.
        createLoaderStrategy();
        setHasListenLocation(true);
        // Posted: its broadcast reaches the order service only once onStart has registered it.
        cursorUIHandler.post(() -> getPresenter().startUpdateLocation());
        setEnableRefresh(true);
    }

    private void showEmptyMessage(final int msgId) {
        // Acts only while an adapter is attached. It shows the empty text, then detaches the field
        // adapter and attaches it again.
        if (geoPointsList.getAdapter() != null) {
            emptyView.setText(msgId);
            geoPointsList.setAdapter(null);
            emptyView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                geoPointsList.setAdapter(adapter);
            }
        }
    }

    /**
     * Waits for the status-finish broadcast and applies only when an open-now option is on. It
     * shows the dialog once while either status is stale, and clears the flag when both are actual
     * so that a later staleness shows it again.
     */
    private void showStatusDialogIfNeeded() {
        if (!statusUpdateFinished || options == null) {
            return;
        }
        if (options.atmsIsOpen || options.officesIsOpen) {
            final boolean atmStatusActual = isAtmStatusActual();
            final boolean officeStatusActual = isOfficeStatusActual();

            if (statusDialogShown || (atmStatusActual && officeStatusActual)) {
                if (officeStatusActual && atmStatusActual) {
                    statusDialogShown = false;
                }
            } else {
                statusDialogShown = true;
                DialogUtils.show(getActivity(), getString(R.string.actualnya_informacia_po_statusam_atm_i_oficam_ontsytstvyet));
            }
        }
    }

    private boolean isAtmStatusActual() {
        // Freshness is judged by DateUtils from the update time stored in preferences; the office
        // check below works the same way.
        return DateUtils.isActualGeoPointStatus(GeoPointPreferences.getAtmUpdateTimeSync(getActivity()));
    }

    private boolean isOfficeStatusActual() {
        return DateUtils.isActualGeoPointStatus(GeoPointPreferences.getOfficeUpdateTimeSync(getActivity()));
    }

    /**
     * The receiver is created once and reused across resumes; it listens for location,
     * status-finish and filter actions and starts the status watch.
     */
    private void registerStatusReceiver() {
        if (statusReceiver == null) {
            statusReceiver = new StatusReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("ru.raltenor.action_update_location");
        filter.addAction("action_update_status_finish");
        filter.addAction("action_update_filter");
        BaseBroadcastReceiver.registerReceiver(getActivity(), statusReceiver, filter);
        statusUpdateService.startWatch(getActivity());
    }

    private void unregisterStatusReceiver() {
        if (statusReceiver != null) {
            BaseBroadcastReceiver.unregisterReceiver(getActivity(), statusReceiver);
        }
        statusUpdateService.stopWatch(getActivity());
    }

    private void scheduleReload() {
        // Before the view exists nothing is scheduled; removing the pending runnable before
        // posting is what debounces reloads.
        if (getView() != null) {
            getView().removeCallbacks(reloadRunnable);
            getView().postDelayed(reloadRunnable, UPDATE_DELAY);
        }
    }

    /**
     * Rescheduled while a load is in progress, so overlapping loads are not started.
     */
    private void loadList() {
        if (isLoading()) {
            scheduleReload();
            return;
        }
        if (getActivity() == null || !isAdded()) {
            return;
        }
        getPresenter().loadList(loaderStrategy);
    }

    /**
     * Works on a copy of the options so that clearing the open-now flags never changes the stored
     * options. For example, atmsIsOpen true with a stale ATM status gives the strategy false, and
     * null options give a null option set.
     */
    private void createLoaderStrategy() {
        GeoPointOptions innerOptions = null;

        if (options != null) {
            innerOptions = new GeoPointOptions(this.options);
            innerOptions.officesIsOpen = innerOptions.officesIsOpen && isOfficeStatusActual();
            innerOptions.atmsIsOpen = innerOptions.atmsIsOpen && isAtmStatusActual();
        }
        if (strategyFactory != null) {
            loaderStrategy = strategyFactory.buildStrategy(filter, geoPoint, atmIds, officeIds, innerOptions);
        } else {
            loaderStrategy = MapLoaderStrategy.resolveMapStrategy(filter, geoPoint, atmIds, officeIds, innerOptions);
        }
    }

    /**
     * Equal options are ignored. New options reset the dialog flag and run a forced refresh on the
     * UI thread, which rebuilds the strategy and schedules a reload.
     */
    @Override
    public void setGeoPointOptions(GeoPointOptions options) {
        if (this.options != null && options.equals(this.options)) {
            return;
        }

        this.options = options;
        statusDialogShown = false;

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshStatus(true);
                }
            });
        }
    }

    @Override
    public GeoPointOptions getGeoPointOptions() {
        return options;
    }

    @Override
    public MapLoaderStrategy getMapLoaderStrategy() {
        return loaderStrategy;
    }

    /**
     * The strategy is rebuilt at once, so the next load uses the new factory.
     */
    public void setStrategyFactory(MapLoaderStrategy.StrategyFactory strategyFactory) {
        this.strategyFactory = strategyFactory;
        createLoaderStrategy();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * The untyped progress calls set the flag on the calling thread, unlike the typed ones, which
     * post to the UI thread.
     */
    @Override
    public void onStartProgress() {
        loading = true;
    }

    @Override
    public void onStopProgress() {
        loading = false;
    }

    /**
     * The finish action marks the status update done and redraws rows. Any intent carrying
     * extra_filter replaces the filter and rebuilds the strategy. Every received intent schedules
     * a reload while options exist, and the location action also redraws rows.
     */
    private class StatusReceiver extends BaseBroadcastReceiver {

        @Override
        public void onReceiveHelper(Context context, Intent intent) {
            if ("action_update_status_finish".equals(intent.getAction())) {
                statusUpdateFinished = true;
                adapter.notifyDataSetChanged();
            }

            if (intent.hasExtra("extra_filter")) {
                filter = intent.getStringExtra("extra_filter");
                createLoaderStrategy();
            }

            if (options != null) {
                scheduleReload();
                if ("ru.raltenor.action_update_location".equals(intent.getAction())) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public String toString() {
            return GeoPointsListFragment.StatusReceiver.class.getName();
        }
    }

    public interface GeoPointsListFragmentDelegate {
        void onGeoPointItemClick(GeoPoint geoPoint);
    }

    /**
     * Null restores the default no-op behaviour, so clickListener always has a delegate to call.
     */
    public void setDelegate(GeoPointsListFragmentDelegate behaviour) {
        if (behaviour != null) {
            this.delegate = behaviour;
        } else {
            this.delegate = new GeoPointsListFragmentBehavior();
        }
    }

    /**
     * Default delegate that ignores clicks.
     */
    public static class GeoPointsListFragmentBehavior implements GeoPointsListFragmentDelegate {
        @Override
        public void onGeoPointItemClick(GeoPoint geoPoint) {
        }

        public void showMap() {

        }
    }
}
