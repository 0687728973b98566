/*
 * Lists ATMs and bank offices in a cursor-backed list. The set can be narrowed by a filter string,
 * a single row, or explicit ATM and office id arrays held in GeoPointsParams. Parameters come from
 * the arguments or saved state, and rebuildLoaderCreator combines them with the current
 * GeoPointOptions into a CursorLoaderCreator. scheduleReload then restarts the single loader, and
 * onLoadFinished swaps the new cursor into the adapter. Updater callbacks, a broadcast receiver
 * active while resumed, and asynchronous preference reads all end in that same rebuild-then-reload
 * pair. The adapter draws each row's title, street, distance and a status semaphore, which is
 * hidden when stored status times are stale.
 */
package ru.raltenor.ux.geopoints;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.GeoPointRow;
import ru.raltenor.provider.GeoPointsProvider;
import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.service.GeoPointOrderUpdateService;
import ru.raltenor.service.GeoPointStatusUpdateService;
import ru.raltenor.ui.widget.SnackbarUtils;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.GeoPointOptions;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.PrefsExchanger;
import ru.raltenor.utils.PrefsMain;
import ru.raltenor.utils.PrefsOptions;
import ru.raltenor.utils.location.LocationUtils;
import ru.raltenor.ux.base.BaseLocationFragment;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * Все банкоматы + все офисы или только отдельные через {@link GeoPointsListFragment#newInstance(java.lang.String, ru.raltenor.io.resp.GeoPointRow, long[], long[])} =)
 */
public class GeoPointsListFragment extends BaseLocationFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = GeoPointsListFragment.class.getSimpleName();
    /**
     * Window, in seconds, within which a row's updateTimeOfStatus counts as current, compared
     * against DateUtils.getNowSqlite().
     */
    private static final int SECONDS_OF_FIVE_MINUTES = 60 * 5;

    /**
     * Id of the only loader this fragment runs; onCreateLoader, onLoadFinished and onLoaderReset
     * throw for any other id.
     */
    private static final int LOADER_OFFICE = 1;

    /**
     * Tags for remote operations handled in the onRemote callbacks; both share the animation and
     * reload handling, and any other tag throws.
     */
    private static final int TAG_UPDATER = 0;
    private static final int TAG_GET_GEO_POINTS = 1;

    private SimpleCursorAdapter adapter;
    private ListView listView;
    private FrameLayout parentLayout;
    /**
     * Built with this fragment and TAG_UPDATER; a finish under that tag also shows the "updated"
     * snackbar.
     */
    private GeoPointsUpdater updater = new GeoPointsUpdater(this, TAG_UPDATER);
    /**
     * Volatile because it is written from preference-exchanger callbacks and read when rebuilding
     * the loader creator; null until options are first read or set.
     */
    private volatile GeoPointOptions geoPointOptions;

    /**
     * Set by scheduleReload and cleared when a cursor arrives or the loader resets, so several
     * triggers before a load completes post only one restart.
     */
    private boolean reloadPending = false;
    private CursorLoaderCreator cursorLoaderCreator;
    private CursorLoaderCreator.CursorLoaderCreatorFactory cursorLoaderCreatorFactory;
    private AQuery query;
    private BaseBroadcastReceiver statusReceiver;
    /**
     * Whether the stored ATM and office status update times are still current; true until
     * preferences say otherwise. They mask the open-now options in rebuildLoaderCreator and hide
     * the adapter's indicators.
     */
    private volatile boolean atmStatusActual = true;
    private volatile boolean officeStatusActual = true;
    /**
     * Filter, single row and id arrays that select which points are listed; replaced in onCreate
     * and written back in onSaveInstanceState.
     */
    private GeoPointsParams params = new GeoPointsParams();
    /**
     * Last clicked position, re-applied after each reload so the checked row survives cursor
     * swaps.
     */
    private int selectedPosition = 0;
    /**
     * Never null: setDelegate falls back to the no-op behavior.
     */
    private GeoPointsListFragmentDelegate delegate = new GeoPointsListFragmentBehavior();

    public static GeoPointsListFragment newInstance() {
        // All four selectors are null, so CursorLoaderCreator alone decides what the unrestricted
        // list contains.
        return newInstance(null, null, null, null);
    }

    public static GeoPointsListFragment newInstance(Long[] atmIds, Long[] officeIds) {
        // Boxed arrays are unboxed with ArrayUtils.toPrimitive before they are packed into the
        // arguments.
        long[] atms = ArrayUtils.toPrimitive(atmIds);
        long[] offices = ArrayUtils.toPrimitive(officeIds);
        return newInstance(null, null, atms, offices);
    }

    public static GeoPointsListFragment newInstance(String filter, GeoPointRow geoPointRow, long[] atmIds, long[] officeIds) {
        GeoPointsListFragment fragment = new GeoPointsListFragment();
        Bundle data;
        // All four values go into the arguments so onCreate can rebuild params after the fragment
        // is recreated.
        data = GeoPointsParams.writeToBundle(new Bundle(), filter, geoPointRow, atmIds, officeIds);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so a filter changed later by broadcast
        // survives recreation.
        if (savedInstanceState != null) {
            loadParams(savedInstanceState);
        } else {
            loadParams(getArguments());
        }
        // The creator must exist before any loader starts, because onCreateLoader uses it
        // directly.
        rebuildLoaderCreator();
        setHasListenLocation(true);
        // Sends a starting position (the device fix, or the main office location when there is
        // none) before any location callback arrives.
        GeoPointOrderUpdateService.startUpdateLocation(getActivity(),
                resolveLocation());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void loadParams(Bundle data) {
        params = GeoPointsParams.readFromBundle(data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GeoPointsParams.writeToBundle(outState, params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_geopoints_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        query = aq(view);
        parentLayout = (FrameLayout) query.id(R.id.llParent).getView();
        listView = query.id(R.id.listView1).getListView();
        setRefreshTarget(listView);
        // The adapter outlives view recreation, so a cursor already swapped in stays attached to
        // the new ListView.
        if (adapter == null) {
            adapter = new GeoPointCursorAdapter();
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
        // Starts a non-forced update whose outcome arrives in onRemoteFinished or onRemoteError.
        updater.refresh();
    }

    @Override
    public void onRefreshStarted() {
        super.onRefreshStarted();
        // Pull-to-refresh forces the update, unlike the call in onViewCreated.
        updater.refresh(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerStatusReceiver();
        PrefsOptions.readGeoPointOptionsAsync(getActivity(),
                new OptionsCallback());
        // Only when a cursor was already loaded: options or status may have changed while paused,
        // so the query is rebuilt and restarted. Otherwise the first load is left to the updater
        // and options callbacks.
        if (hasCursor()) {
            rebuildLoaderCreator();
            scheduleReload();
        }
    }

    private boolean hasCursor() {
        return adapter != null && adapter.getCursor() != null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates are forwarded only while attached, because getActivity() is null otherwise.
        if (isAdded()) {
            GeoPointOrderUpdateService.startUpdateLocation(getActivity(),
                    location);
        }
    }

    private void registerStatusReceiver() {
        // The null check makes repeated calls from onResume and onRemoteFinished register one
        // receiver and start one watch.
        if (statusReceiver == null) {
            statusReceiver = new StatusFilterReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Any of these actions triggers a reload; only an intent carrying extra_filter also
            // changes the filter.
            intentFilter.addAction("action_update_location");
            intentFilter.addAction("action_update_status");
            intentFilter.addAction("action_update_status_finish");
            intentFilter.addAction("action_update_filter");
            BaseBroadcastReceiver.registerReceiver(getActivity(),
                    statusReceiver, intentFilter);
            GeoPointStatusUpdateService.startWatch(getActivity());
        }
    }

    private void unregisterStatusReceiver() {
        if (statusReceiver != null) {
            BaseBroadcastReceiver.unregisterReceiver(getActivity(),
                    statusReceiver);
            statusReceiver = null;
        }
        // stopWatch runs even when no receiver was registered.
        GeoPointStatusUpdateService.stopWatch(getActivity());
    }

    @Override
    public void onPause() {
        // The receiver and status watch exist only between onResume and onPause.
        unregisterStatusReceiver();
        super.onPause();
    }

    @Override
    public void onRemoteRunning(int tag, Bundle resultData) {
        switch (tag) {
            case TAG_UPDATER:
            case TAG_GET_GEO_POINTS:
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tag);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle resultData) {
        switch (tag) {
            case TAG_UPDATER:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                scheduleReload();
                rebuildLoaderCreator();
                // Repeated here after each update; the null check in registerStatusReceiver
                // prevents a second registration.
                registerStatusReceiver();
                SnackbarUtils.make(parentLayout, getString(R.string.ofici_i_bankomati_obnovleni), 0)
                        .setActionTextColor(getResources().getColor(R.color.white)).show();
                break;
            case TAG_GET_GEO_POINTS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                scheduleReload();
                rebuildLoaderCreator();
                registerStatusReceiver();
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tag);
        }
    }

    private Location resolveLocation() {
        // Falls back to the main office location when LocationUtils has no device fix.
        Location location = LocationUtils.getLocation(getActivity());
        if (location == null) {
            location = LocationUtils.getMainOfficeLocation();
        }
        return location;
    }

    @Override
    public void onRemoteError(int tag, Bundle resultData) {
        switch (tag) {
            case TAG_UPDATER:
            case TAG_GET_GEO_POINTS:
                // No reload on error, so the list keeps its current cursor.
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                SnackbarUtils.make(parentLayout, getString(R.string.ne_udalos_obnovit_ofici), 0)
                        .setActionTextColor(getResources().getColor(R.color.white)).show();
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tag);
        }
    }

    public void setGeoPointOptions(GeoPointOptions geoPointOptions) {
        this.geoPointOptions = geoPointOptions;
        // Does not rebuild directly. It forces a status re-read, which rebuilds and reloads only
        // if either status flag has changed.
        refreshStatusActuality(true);
    }

    private void scheduleReload() {
        // Skipped while a restart is already pending or when detached. The posted Runnable
        // re-checks isAdded because it may run after detaching.
        if (!reloadPending && getActivity() != null) {
            reloadPending = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        // restartLoader discards the previous loader, so onCreateLoader builds a
                        // fresh one from the current cursorLoaderCreator.
                        getLoaderManager().restartLoader(LOADER_OFFICE,
                                Bundle.EMPTY, GeoPointsListFragment.this);
                    }
                }
            });
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int tag, Bundle bundle) {
        switch (tag) {
        case LOADER_OFFICE:
            return cursorLoaderCreator.createCursorLoader(getActivity());
        default:
            throw new UnsupportedOperationException("no such loader with id=" + tag);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
        case LOADER_OFFICE:
            applyCursor(cursor);
            break;
        default:
            throw new UnsupportedOperationException(
                    "no such loader with id=" + cursorLoader.getId());
        }
    }

    private void applyCursor(Cursor cursor) {
        if (isAdded()) {
            // swapCursor hands the new cursor to the adapter without closing the old one, which
            // the loader still owns.
            adapter.swapCursor(cursor);
            reloadPending = false;
            // isCursorEmpty moves to the first row; a closed or empty cursor shows the "nothing
            // found" text instead of the list.
            if (cursor.isClosed() || isCursorEmpty(cursor) || listView == null) {
                listView.setVisibility(View.GONE);
                query.id(R.id.text_nothing_to_show)
                     .visible()
                     .text(R.string.bankomaty_ili_ofisy_ne_naydeny);
            } else {
                listView.setVisibility(View.VISIBLE);
                query.id(R.id.text_nothing_to_show).gone();
                // Restores the checked row only for a positive position within the count. For
                // example, position 3 with 5 rows checks and scrolls to row 3, while position 0 is
                // never re-applied.
                if (selectedPosition > 0 && cursor.getCount() >= selectedPosition) {
                    listView.setItemChecked(selectedPosition, true);
                    listView.setSelection(selectedPosition);
                }
            }
            reloadPending = false;
            // Calls with forceNeedReload false, so shouldReload is false: neither flag is updated
            // and no further reload is posted from here.
            checkStatusActuality();
        }
    }

    private boolean isCursorEmpty(Cursor cursor) {
        // moveToFirst also moves the shared cursor, which getRowAt repositions for each row it
        // draws.
        return cursor == null || !cursor.moveToFirst();
    }

    private void checkStatusActuality() {
        refreshStatusActuality(false);
    }

    private void refreshStatusActuality(final boolean forceNeedReload) {
        // Preferences arrive asynchronously, so the callback re-checks attachment before touching
        // the activity.
        PrefsMain.getExchanger().getPrefsAsync(getActivity(), new PrefsExchanger.ExchangerCallback<SharedPreferences>() {
            @Override
            public void backgroundResult(SharedPreferences preferences) {
                if (!isAdded() || getActivity() == null || !isAttached()) {
                    return;
                }
                // A status time that was never written reads as 0;
                // DateUtils.isActualGeoPointStatus decides whether it is current.
                Boolean newIsActualAtmStatus = readAtmStatusActual(preferences);
                Boolean newIsActualOfficeStatus = readOfficeStatusActual(preferences);
                if (shouldReload(newIsActualAtmStatus, newIsActualOfficeStatus)) {
                    atmStatusActual = newIsActualAtmStatus;
                    officeStatusActual = newIsActualOfficeStatus;
                    // The volatile flags are updated in the callback, while the rebuild and reload
                    // are handed to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rebuildLoaderCreator();
                            scheduleReload();
                        }
                    });
                }
            }

            private boolean shouldReload(Boolean newIsActualAtmStatus, Boolean newIsActualOfficeStatus) {
                // True only when forced and at least one flag differs. For example, a forced read
                // where ATM status went from current to stale reloads, while any unforced read
                // returns false.
                return forceNeedReload && (newIsActualAtmStatus != atmStatusActual ||
                        newIsActualOfficeStatus != officeStatusActual);
            }

            private boolean readAtmStatusActual(SharedPreferences preferences) {
                long timeAtmStatusUpdate = preferences.getLong(
                        "time_atm_status_update", 0L);
                return DateUtils.isActualGeoPointStatus(timeAtmStatusUpdate);
            }

            private boolean readOfficeStatusActual(
                    SharedPreferences preferences) {
                long timeOfficeStatusUpdate = preferences.getLong(
                        "time_office_status_update", 0L);
                return DateUtils.isActualGeoPointStatus(timeOfficeStatusUpdate);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        switch (cursorLoader.getId()) {
        case LOADER_OFFICE:
            reloadPending = false;
            adapter.swapCursor(null);
            break;
        default:
            throw new UnsupportedOperationException("no such loader with id=" + cursorLoader.getId());
        }
    }

    public void setDelegate(GeoPointsListFragmentDelegate delegate) {
        // Null restores the no-op default, so clicks always have a delegate to call.
        if (delegate != null) {
            this.delegate = delegate;
        } else {
            this.delegate = new GeoPointsListFragmentBehavior();
        }
    }

    private void rebuildLoaderCreator() {
        // gpo stays null until options are known and is passed to the creator as null.
        GeoPointOptions gpo = null;
        if (geoPointOptions != null) {
            // The masks go on a new GeoPointOptions instance, not the stored field. For example,
            // with atmStatusActual false, atmsIsOpen becomes false whatever the stored option
            // says.
            gpo = new GeoPointOptions(geoPointOptions);
            gpo.officesIsOpen = gpo.officesIsOpen &
                    officeStatusActual;
            gpo.atmsIsOpen = gpo.atmsIsOpen & atmStatusActual;
        }
        // An injected factory replaces the default resolveMapStrategy choice; both receive the
        // same params and masked options.
        if (cursorLoaderCreatorFactory != null) {
            cursorLoaderCreator = cursorLoaderCreatorFactory.build(params.filter, params.geoPointRow, params.atmIds, params.officeIds, gpo);
        } else {
            cursorLoaderCreator = CursorLoaderCreator.resolveMapStrategy(params.filter, params.geoPointRow, params.atmIds, params.officeIds, gpo);
        }
    }

    public void setCursorLoaderCreatorFactory(CursorLoaderCreator.CursorLoaderCreatorFactory cursorLoaderCreatorFactory) {
        // Rebuilds right away, but the new creator is used only at the next loader restart.
        this.cursorLoaderCreatorFactory = cursorLoaderCreatorFactory;
        rebuildLoaderCreator();
    }

    public String getFilter() {
        return params.filter;
    }

    public long[] getAtmIds() {
        // Returns the array held in params itself, not a new one.
        return params.atmIds;
    }

    public long[] getOfficeIds() {
        return params.officeIds;
    }

    public GeoPointRow getGeoPointRow() {
        return params.geoPointRow;
    }

    private boolean isAtmAlive(GeoPointRow row) {
        // A row with no alive value shows no ATM indicator; otherwise its status time must be
        // within five minutes.
        return TextUtils.isEmpty(row.alive) ? false : isStatusActual(row);
    }

    private boolean isStatusActual(GeoPointRow row) {
        // Uses the absolute difference, so times slightly ahead of now also count. For example,
        // 299 seconds apart passes and 300 does not, because the comparison is strict.
        return row.updateTimeOfStatus != null &&
                Math.abs(row.updateTimeOfStatus - DateUtils.getNowSqlite()) < SECONDS_OF_FIVE_MINUTES;
    }

    class StatusFilterReceiver extends BaseBroadcastReceiver {
        @Override
        public void onReceiveHelper(Context context, Intent intent) {
            // Puts the filter into params, and so into saved state, before rebuilding so the
            // reload below uses it.
            if (intent.hasExtra("extra_filter")) {
                params.filter = intent.getStringExtra("extra_filter");
                rebuildLoaderCreator();
            }
            scheduleReload();
        }

        @Override
        public String toString() {
            return this.getClass().getName();
        }
    }

    class OptionsCallback implements PrefsExchanger.ExchangerCallback<GeoPointOptions> {
        @Override
        public void backgroundResult(GeoPointOptions result) {
            // Compares with the current options first, so an unchanged read on each onResume does
            // not restart the loader.
            if (!GeoPointOptions.isEqualGeoPointOptions(geoPointOptions, result)) {
                geoPointOptions = result;
                rebuildLoaderCreator();
                scheduleReload();
            }
        }
    }

    /**
     * Binding is done by hand in getView. With empty from/to arrays, SimpleCursorAdapter only
     * inflates list_atm and manages the cursor.
     */
    class GeoPointCursorAdapter extends SimpleCursorAdapter {
        /**
         * Column mapping for GeoPointRow, computed from the cursor current at the first getView
         * and kept for later cursors.
         */
        private List<ParserUtils.FieldsFromClass> fieldSpecs;

        public GeoPointCursorAdapter() {
            super(getActivity(), R.layout.list_atm, null, new String[0],
                    new int[0], 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            view = super.getView(position, convertView, parent);
            // Each call re-parses the row at this position into a GeoPointRow.
            GeoPointRow row = getRowAt(position);
            // Type is matched case-insensitively against the provider's ATM and OFFICE names to
            // choose which title and indicator to bind.
            if (isAtmRow(row)) {
                bindAtmIndicator(view, row);
            }
            if (isOfficeRow(row)) {
                bindOfficeIndicator(view, row);
            }
            bindStreet(view, row);
            bindDistance(view, row);
            return view;
        }

        private GeoPointRow getRowAt(int position) {
            // The shared cursor must be moved first, because the mapping reads from its current
            // row.
            getCursor().moveToPosition(position);
            return ParserUtils.mapCursorByFieldsList(getCursor(), GeoPointRow.class, getFieldSpecs());
        }

        private void bindDistance(View view, GeoPointRow row) {
            TextView tvAtmDistance = (TextView) view
                    .findViewById(R.id.tv_distance);
            // Uses only the device fix, not the main office fallback; without a fix the distance
            // and its delimiter are hidden.
            Location location = LocationUtils.getLocation(getActivity());
            if (!hasCoordinates(row, location)) {
                tvAtmDistance.setVisibility(View.GONE);
                setDelimiterVisibility(view, View.GONE);
            } else {
                long length = computeDistanceMeters(row, location);
                tvAtmDistance.setVisibility(View.VISIBLE);
                tvAtmDistance.setText(LocationUtils.formatLength(
                        getActivity(), Long.valueOf(length)));
                setDelimiterVisibility(view, View.VISIBLE);
            }
        }

        private void setDelimiterVisibility(View view, int visibility) {
            View exDistanceVerticalDelimiter = view
                    .findViewById(R.id.ex_distanceVerticalDelimiter);
            // The layout may lack the delimiter, so a null lookup is tolerated.
            if (exDistanceVerticalDelimiter != null) {
                exDistanceVerticalDelimiter.setVisibility(visibility);
            }
        }

        private long computeDistanceMeters(GeoPointRow row, Location location) {
            // посчитаем расстояние
            double latitude = Double.parseDouble(row.latitude);
            // Reached only after hasCoordinates has confirmed a fix and non-empty coordinate
            // strings.
            double longitude = Double.parseDouble(row.longitude);
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(),
                    location.getLongitude(), latitude, longitude, distance);
            // distanceBetween writes meters into distance[0]; the cast truncates, so 1234.9
            // becomes 1234.
            return (long) distance[0];
        }

        private boolean hasCoordinates(GeoPointRow row, Location location) {
            return location != null && !TextUtils.isEmpty(row.latitude)
                    && !TextUtils.isEmpty(row.longitude);
        }

        private void bindStreet(View view, GeoPointRow row) {
            TextView tvAtmStreet = (TextView) view.findViewById(R.id.tv_street);
            tvAtmStreet.setText(formatStreet(row));
        }

        private String formatStreet(GeoPointRow row) {
            // Joins settlement, street and number with spaces, for example "Town Main 5". When the
            // street is empty, the full address is shown instead.
            return !TextUtils.isEmpty(row.street)
                    ? row.settlement + " "
                            + row.street + " " + row.streetNumber
                    : row.address;
        }

        private String formatOfficeTitle(GeoPointRow row) {
            String organization = row.label;
            // An empty label shows the address; otherwise the title is the office string, ": " and
            // the label.
            return TextUtils.isEmpty(organization)
                    ? row.address
                    : TextUtils.isEmpty(organization) ?
                            getString(R.string.office)
                            : getString(R.string.office)
                                    + ": " + organization;
        }

        private void bindOfficeIndicator(View view, GeoPointRow row) {
            TextView tvAtmOrganization = (TextView) view
                    .findViewById(R.id.tv_organization);
            tvAtmOrganization.setText(formatOfficeTitle(row));
            ImageView ivOfficeIndicator = (ImageView) view.findViewById(R.id.iv_indicator);
            // Stale office status hides the indicator on every office row, whatever the row's own
            // data says.
            if (!officeStatusActual) {
                ivOfficeIndicator.setVisibility(View.INVISIBLE);
            } else if (isOfficeStatusShown(row)) {
                ivOfficeIndicator.setVisibility(View.VISIBLE);
                ivOfficeIndicator.setImageResource(officeSemaphoreColor(row));
            } else {
                ivOfficeIndicator.setVisibility(View.INVISIBLE);
            }
        }

        private boolean isOfficeStatusShown(GeoPointRow row) {
            // Shown only when the row has an office status and its status time is within five
            // minutes.
            return TextUtils.isEmpty(row.officeStatus) ? false : isStatusActual(row);
        }

        private int officeSemaphoreColor(GeoPointRow row) {
            // Codes map 0 to green, 1 and 2 to yellow, 3 to 6 to red; for example "4" gives red,
            // and any other code yields -1.
            int status = Integer.parseInt(row.officeStatus);
            int color;
            switch (status) {
            case 0:
                color = R.drawable.ic_semaphore_green;
                break;
            case 1:
            case 2:
                color = R.drawable.ic_semaphore_yellow;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                color = R.drawable.ic_semaphore_red;
                break;
            default:
                color = -1;
                break;
            }

            return color;
        }

        private int atmSemaphoreColor(GeoPointRow row) {
            // A case-insensitive match with the provider's true value gives green; any other value
            // gives red.
            return GeoPointsProvider.GeoPoint.TRUE_VALUE
                    .equalsIgnoreCase(row.alive)
                    ? R.drawable.ic_semaphore_green
                    : R.drawable.ic_semaphore_red;
        }

        private String formatAtmTitle(GeoPointRow row) {
            String organization = row.organization;
            // The address stands in for an empty organization; only when both are empty is the
            // bare ATM string shown.
            if (TextUtils.isEmpty(organization)) {
                organization = row.address;
            }
            return TextUtils.isEmpty(organization) ?
                    getString(R.string.bankomat)
                    : getString(R.string.bankomat)
                            + ": " + organization;
        }

        private void bindAtmIndicator(View view, GeoPointRow row) {
            TextView tvAtmOrganization = (TextView) view
                    .findViewById(R.id.tv_organization);
            tvAtmOrganization.setText(formatAtmTitle(row));
            ImageView ivAtmIndicator = (ImageView) view.findViewById(R.id.iv_indicator);
            if (isAtmAlive(row)) {
                ivAtmIndicator.setVisibility(View.VISIBLE);
                ivAtmIndicator.setImageResource(atmSemaphoreColor(row));
            } else {
                ivAtmIndicator.setVisibility(View.INVISIBLE);
            }
            // Checked last so stale ATM status overrides the per-row result.
            if (!atmStatusActual) {
                ivAtmIndicator.setVisibility(View.INVISIBLE);
            }
        }

        private boolean isOfficeRow(GeoPointRow row) {
            return GeoPointsProvider.GeoPointType.OFFICE.name()
                    .equalsIgnoreCase(row.geoPointType);
        }

        private boolean isAtmRow(GeoPointRow row) {
            return GeoPointsProvider.GeoPointType.ATM.name()
                    .equalsIgnoreCase(row.geoPointType);
        }

        private List<ParserUtils.FieldsFromClass> getFieldSpecs() {
            if (fieldSpecs == null) {
                fieldSpecs = ParserUtils.getFieldsFromClass(getCursor(), GeoPointRow.class);
            }
            return fieldSpecs;
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Remembered so applyCursor can re-check this row after the next reload.
            selectedPosition = position;
            final Cursor cursor = adapter.getCursor();
            // Positions the cursor on the clicked row before the delegate reads it.
            cursor.moveToPosition(position);

            delegate.onGeoPointItemClick(getActivity(), cursor, view);
        }
    }

    /**
     * Receives the adapter's cursor, already moved to the clicked row.
     */
    public interface GeoPointsListFragmentDelegate {
        void onGeoPointItemClick(Context context, Cursor cursor, View view);
    }

    /**
     * Default delegate; clicks do nothing.
     */
    public static class GeoPointsListFragmentBehavior implements GeoPointsListFragmentDelegate {

        @Override
        public void onGeoPointItemClick(Context context, Cursor cursor, View view) {

        }
    }
}
