/*
 * Shows ATMs and offices as clustered markers on an androidmapsextensions GoogleMap, with custom
 * info windows whose rows and footers react to touches. Filter text, a single GeoPoint, id lists
 * and the stored GeoPointOptions feed rebuildStrategy, which builds a MapLoaderStrategy. loadList
 * hands that strategy to the presenter, and the presenter's cursor comes back through updateList.
 * updateList rebuilds the markers through tasks posted to the TaskManager, fits the camera and
 * then notifies the delegate. Loads run only after onMapReady has set mapReady and while no load
 * is in progress. The filter broadcast receiver and status freshness changes trigger further
 * reloads.
 */
package ru.raltenor.maps.ux.geopoints.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import ru.raltenor.base.providers.DatabaseTableGenerator;
import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.thread.TaskManager;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.R;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.providers.tablegenerators.GeoDbTableGenerator;
import ru.raltenor.maps.services.GeoPointOrderUpdateService;
import ru.raltenor.maps.services.GeoPointStatusUpdateService;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ux.dialogs.DialogUtils;
import ru.raltenor.maps.ux.geopoints.FilterContentFragment;
import ru.raltenor.maps.ux.geopoints.list.MapLoaderStrategy;
import ru.raltenor.maps.ux.geopoints.list.MapLoaderStrategy.StrategyFactory;
import ru.raltenor.utils.location.LocationUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.preferences.PrefsOptions;
import ru.raltenor.utils.preferences.PrefsOptions.GeoPointOptions;

import unnamed.BalloonShowCallback;

/**
 * The map screen fragment. It is both the view that the presenter drives and the map-ready
 * callback. Marker bookkeeping is kept in two maps that are cleared together in clearMap and
 * filled together in MarkerAddTask.
 */
public class GeoPointsMapFragment
        extends GeoPointsMapMPV<GeoPointsMapPresenter>
        implements GeoPointsMapView, FilterContentFragment, OnMapReadyCallback {

    public static final String MAP_OPTIONS = "MapOptions";
    /**
     * Debounce delay in milliseconds between a broadcast arriving and the list reloading from
     * refreshRunnable.
     */
    public static final int MIN_FILTER_UPDATE_PERIOD = 700;
    public static final String TAG = GeoPointsMapFragment.class.getSimpleName();
    /**
     * GeoPoint
     */
    public static final String EXTRA_GEO_POINT_ROW = TAG + "::extra_geo_point_row";
    /**
     * Строка отбора
     */
    public static final String EXTRA_FILTER = TAG + "::extra_filter";
    /**
     * Список ид банкоматов (включительно)
     */
    public static final String EXTRA_ATM_IDS = TAG + "::extra_atm_ids";

    /**
     * Список ид офисов (включительно)
     */
    public static final String EXTRA_OFFICE_IDS = TAG + "::extra_office_ids";

    /**
     * Параметры отображения группы на карте
     */
    public static final String EXTRA_GEO_POINT_OPTIONS = TAG + "::extra_geo_point_options";

    /**
     * Параметры позиции камеры
     */
    public static final String EXTRA_CAMERA_POSITION = TAG + "::extra_camera_position";

    /**
     * Загрузить карту по пустому списку
     */
    public static final String EXTRA_EMPTY_MAP_LOAD = TAG + "::extra_empty_map_load";

    /**
     * Цвет выбранного эелемента с карты
     */
    public static final int COLOR_SELECTED_RES_ID = R.color.orange;

    /**
     * No filter, point or id lists and a normal (non-empty) load, so the fragment starts watching
     * broadcasts and loads once options are read in onResume.
     */
    public static GeoPointsMapFragment getNewInstance() {
        return newInstance(null, null, null, null, false);
    }

    /**
     * Устновка параметрво для пустой загрузки карты
     * @return
     */
    public static GeoPointsMapFragment newInstance(boolean emptyMapLoad) {
        // With emptyMapLoad true, onResume neither registers the receiver nor runs the first
        // rebuild and load, so the map stays empty until a setter such as setGeoPoint or
        // setGeoPointOptions asks for a load.
        return newInstance(null, null, null, null, emptyMapLoad);
    }

    /**
     * Per-marker payload used by the info window and click handlers: iconRes is the balloon layout
     * to inflate, and exactly one of atmId or officeId is set by addAtm or addOffice. statusIcon
     * is filled only while the matching status data is fresh.
     */
    static class MarkerData{
        Integer iconRes;
        Long atmId, officeId;
        String address;
        boolean cashin=false;
        Integer statusIcon;
    }
    /**
     * Maps a map marker to its payload, so that clusters and touch handlers can read point data
     * back from a Marker; it is filled when the asynchronous add completes.
     */
    private HashMap<Marker, MarkerData> markerDataMap = new HashMap<>();
    /**
     * Lookup key for showBalloon, so a marker can be found by its ATM or office id pair.
     */
    class MarkerKey {
        Long atmId, officeId;

        MarkerKey(Long atmId, Long officeId) {
            this.atmId = atmId;
            this.officeId = officeId;
        }

        @Override
        public boolean equals(Object o) {
            MarkerKey that = (MarkerKey)o;
            return (this.atmId == null && that.atmId == null || this.atmId.equals(that.atmId)) &&
                    (this.officeId == null && that.officeId == null || this.officeId.equals(that.officeId));
        }

        @Override
        public int hashCode() {
            // Hashes the string form of both ids, so ATM 5 with no office hashes as the text
            // "5_null" and equal id pairs land in the same bucket.
            return (atmId + "_" + officeId).hashCode();
        }
    }
    /**
     * Reverse index from id pair to marker, filled in the same add callback as markerDataMap and
     * cleared with it in clearMap.
     */
    private HashMap<MarkerKey, Marker> markerKeyMap = new HashMap<>();
    private GeoPoint geoPoint;
    private String filter;
    private long[] atmIds;
    private long[] officeIds;
    private Long balloonAtmId;
    private Long balloonOfficeId;
    private MapLoaderStrategy loaderStrategy;
    private BaseBroadcastReceiver receiver;
    private MapWrapperLayout mapWrapper;
    private TaskManager taskManager;
    /**
     * Mirrors onStart or onStop so that a TaskManager created lazily while the fragment is already
     * started is started at once.
     */
    private boolean started;
    private GeoPointOrderUpdateService orderUpdateService = new GeoPointOrderUpdateService();
    /**
     * Cached pixel value of the 20 dp pin padding; null means not yet computed.
     */
    private Integer paddingPx = null;

    /**
     * Cached pin bitmap height in pixels; 0 means not yet decoded.
     */
    private int pinHeight = 0;
    private BitmapDescriptorHelper bitmapHelper = new BitmapDescriptorHelper();
    /**
     * Set only in onMapReady. loadList and the post-load camera task do nothing until it is true,
     * so no load runs before the map exists.
     */
    private boolean mapReady = false;

    /**
     * Volatile because it is replaced from the callback of readGeoPointOptionsAsync before that
     * callback hops to the UI thread. It is also set to null in onStop, and rebuildStrategy then
     * passes null options to the strategy.
     */
    private volatile GeoPointOptions geoPointOptions = new GeoPointOptions();
    private boolean emptyMapLoad;
    private CameraPosition cameraPosition;
    private StrategyFactory strategyFactory;
    private GeoPointsMapFragmentDelegate delegate;

    public static final int LOADER_ATM_AND_OFFICE = 4096;
    /**
     * Whether the last recorded ATM or office status update time is still considered current.
     * These gate the status icons in addAtm and addOffice and the open-now filters in
     * rebuildStrategy.
     */
    private volatile boolean atmStatusActual;
    private volatile boolean officeStatusActual;

    /**
     * Sets the initial point options from the global RaltenorMaps flags. Both status flags start
     * as not fresh, so status icons and open filters stay off until updateStatuses finds fresh
     * data.
     */
    public GeoPointsMapFragment() {
        // Features disabled globally in RaltenorMaps.Options are switched off in the options
        // before any strategy is built.
        if (RaltenorMaps.Options.cashOutDisabled) this.geoPointOptions.atmCashOut = false;
        if (RaltenorMaps.Options.officesDisabled) this.geoPointOptions.offices = false;
        if (RaltenorMaps.Options.terminalsDisabled) this.geoPointOptions.atms = false;
        if (RaltenorMaps.Options.cashInDisabled) this.geoPointOptions.atmCashIn = false;
        // A no-op delegate is set by default, so calls on delegate never need a null check.
        this.delegate = new GeoPointsMapFragmentBehavior();

        atmStatusActual = false;
        officeStatusActual = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both update services are started here and stopped in onStop, bracketing the visible
        // lifetime.
        orderUpdateService.onStart(getActivity());
        statusUpdateService.onStart(getContext());

        started = true;
        // Queued marker and camera tasks resume only while the fragment is started.
        if (taskManager != null) taskManager.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Markers are dropped on stop, so a restart always rebuilds them from a fresh load.
        clearMap();
        orderUpdateService.onStop();
        statusUpdateService.onStop();

        geoPointOptions = null;
        started = false;
        if (taskManager != null) taskManager.stop();
    }

    /**
     * Creates the TaskManager on first use. If the fragment is already started, the new manager
     * starts immediately; otherwise it waits for onStart.
     */
    protected TaskManager getTaskManager() {
        if (taskManager == null) {
            taskManager = new TaskManager();
            if (started) taskManager.start();
        }
        return taskManager;
    }

    @Override
    public void onRestoreState(Bundle inState) {

    }

    @Override
    public void onSaveState(Bundle outState) {

    }

    @Override
    public void onDestroy() {
        // Pending tasks are cancelled before the base class tears down, so no queued marker add
        // runs against a destroyed fragment.
        if (taskManager != null) taskManager.cancelAll();
        super.onDestroy();
    }

    /**
     * Debounced reload target used by the broadcast receiver. It is skipped while the fragment is
     * not visible, and the next resume or broadcast reloads instead.
     */
    final Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (isVisible()) {
                loadList();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                if (map != null) {
                    // The my-location layer is turned on only while resumed; onPause turns it off
                    // again.
                    setLocationEnabled(true);
                }
            }
        });

        // Empty-map instances never listen for location, status or filter broadcasts.
        if (!emptyMapLoad)
            startWatch();

        // Reads options asynchronously, using the current options as the default. The result
        // replaces the field, and the rebuild and load then run on the UI thread only if the
        // fragment is still added.
        PrefsOptions.readGeoPointOptionsAsync(getActivity(), pref -> {
            if (getActivity() == null || geoPointOptions == null || !pref.equals(geoPointOptions))
                geoPointOptions = pref;
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        if (!emptyMapLoad) {
                            rebuildStrategy();
                            loadList();
                        }
                    }
                }
            });
        }, this.geoPointOptions);
    }

    @Override
    public void onPause() {
        // Remembers the camera so that onMapReady, or the next updateList, can restore it instead
        // of recentring.
        getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                if (map != null) {
                    cameraPosition = map.getCameraPosition();
                    setLocationEnabled(false);
                }
            }
        });

        if (!emptyMapLoad)
            stopWatch();
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity's title for this screen.
        getActivity().setTitle(R.string.ofisy_i_bankomaty);

        // Saved state takes priority. On first creation the arguments written by buildArgs are
        // read through the same keys, so one code path handles both.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_FILTER)) {
                filter = savedInstanceState.getString(EXTRA_FILTER);
            }
            if (savedInstanceState.containsKey(EXTRA_GEO_POINT_ROW)) {
                geoPoint = (GeoPoint) savedInstanceState.getSerializable(EXTRA_GEO_POINT_ROW);
            }
            if (savedInstanceState.containsKey(EXTRA_ATM_IDS)) {
                atmIds = savedInstanceState.getLongArray(EXTRA_ATM_IDS);
            }
            if (savedInstanceState.containsKey(EXTRA_OFFICE_IDS)) {
                officeIds = savedInstanceState.getLongArray(EXTRA_OFFICE_IDS);
            }
            savedInstanceState.containsKey(EXTRA_GEO_POINT_OPTIONS);
            if (savedInstanceState.containsKey(EXTRA_CAMERA_POSITION)) {
                cameraPosition = savedInstanceState.getParcelable(EXTRA_CAMERA_POSITION);
            }
            if (savedInstanceState.containsKey(EXTRA_EMPTY_MAP_LOAD)) {
                emptyMapLoad = savedInstanceState.getBoolean(EXTRA_EMPTY_MAP_LOAD);
            }
        }
        // Builds a strategy immediately from the restored values, so loadList always has one even
        // before options arrive.
        rebuildStrategy();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        // We have to wrap the map layout with our own layout to capture touch events for the info
        // window subcomponents.

        android.view.View mapContent = super.onCreateView(inflater, container, savedInstanceState);
        // The map view is wrapped so that touches on info window rows, which the map renders as a
        // static image, can be routed to the listeners set in MarkerInfoAdapter.
        mapWrapper = new MapWrapperLayout(getActivity());
        mapWrapper.addView(mapContent);
        return mapWrapper;
    }

    private void startWatch() {
        if (receiver == null) {
            // One receiver instance is created lazily and re-registered on each resume.
            receiver = new BaseBroadcastReceiver() {

                @Override
                public void onReceiveHelper(Context context, Intent intent) {

                    // A new filter clears the selected GeoPoint only when the text differs from
                    // the previous one. lastFilter starts as the empty string, so the first
                    // non-empty filter always clears the point.
                    if (intent.hasExtra("extra_filter")) {
                        filter = intent.getStringExtra("extra_filter");
                        if (geoPoint != null) {
                            if (!lastFilter.equals(filter)) {
                                geoPoint = null;
                            }
                        }
                        lastFilter = filter;
                        rebuildStrategy();
                    }

                    // Every broadcast, including location and status ones without a filter, pushes
                    // back a single delayed reload. Three broadcasts 200 ms apart therefore cause
                    // one load 700 ms after the last.
                    if (geoPointOptions != null && getView() != null) {
                        getView().removeCallbacks(refreshRunnable);
                        getView().postDelayed(refreshRunnable, MIN_FILTER_UPDATE_PERIOD);
                    }
                }

                @Override
                public String toString() {
                    return this.getClass().getName();
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("ru.raltenor.action_update_location");
        filter.addAction("action_update_status_finish");
        filter.addAction("action_update_filter");
        BaseBroadcastReceiver.registerReceiver(getActivity(), receiver, filter);

        // The status service watch is paired with the receiver registration and released together
        // with it in stopWatch.
        statusUpdateService.startWatch(getActivity());
    }

    private void stopWatch() {
        if (receiver != null) {
            BaseBroadcastReceiver.unregisterReceiver(getActivity(), receiver);
        }
        statusUpdateService.stopWatch(getActivity());
    }

    /**
     * Options are copied before masking, so the stored preferences keep the user's open-now
     * choices. For example, atmsIsOpen true with stale ATM status gives the strategy atmsIsOpen
     * false until updateStatuses finds fresh data.
     */
    private void rebuildStrategy() {
        GeoPointOptions options = null;
        if (this.geoPointOptions != null) {
            options = new GeoPointOptions(this.geoPointOptions);
            options.officesIsOpen = options.officesIsOpen && officeStatusActual;
            options.atmsIsOpen = options.atmsIsOpen && atmStatusActual;
        }
        // A factory set through setStrategyFactory overrides the default strategy resolution in
        // MapLoaderStrategy.
        if (strategyFactory != null) {
            loaderStrategy = strategyFactory.buildStrategy(
                    filter, geoPoint, atmIds, officeIds, options);
        } else {
            loaderStrategy = MapLoaderStrategy.resolveMapStrategy(
                    filter, geoPoint, atmIds, officeIds, options);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (filter != null) outState.putString(EXTRA_FILTER, filter);
        if (atmIds != null) outState.putLongArray(EXTRA_ATM_IDS, atmIds);
        if (officeIds != null) outState.putLongArray(EXTRA_OFFICE_IDS, officeIds);
        // The camera position is written into outState only from inside the map-ready callback.
        getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                if (map != null) {
                    outState.putParcelable(EXTRA_CAMERA_POSITION, map.getCameraPosition());
                }
            }
        });
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment's own onMapReady, which sets mapReady and configures clustering
        // and listeners.
        getExtendedMapAsync(this);
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Создать параметры для карты офисов
     * @param filter - фильтр поиска
     * @param geoPoint - объект для отображения
     * @param atmIds - список ид банкоматов (включительно)
     * @param officeIds - список ид офисов (включительно)
     * @param emptyMapLoad - флаг загрузки пустой карты
     * @return
     */
    public static Bundle buildArgs(String filter,
                                      GeoPoint geoPoint, long[] atmIds, long[] officeIds, boolean emptyMapLoad) {
        // Only non-null values, and emptyMapLoad only when true, are stored. onCreate's
        // containsKey checks then leave the field defaults for everything missing.
        Bundle args = new Bundle();
        if (geoPoint != null) args.putSerializable(EXTRA_GEO_POINT_ROW, geoPoint);
        if (filter != null) args.putString(EXTRA_FILTER, filter);
        if (atmIds != null) args.putLongArray(EXTRA_ATM_IDS, atmIds);
        if (officeIds != null) args.putLongArray(EXTRA_OFFICE_IDS, officeIds);
        if (emptyMapLoad) args.putBoolean(EXTRA_EMPTY_MAP_LOAD, emptyMapLoad);
        return args;
    }
    public void setStrategyFactory(StrategyFactory factory) {
        this.strategyFactory = factory;
        rebuildStrategy();
    }

    public static GeoPointsMapFragment newInstance(String filter) {
        return newInstance(filter, null, null, null, false);
    }
    public static GeoPointsMapFragment newInstance(GeoPoint geoPoint) {
        return newInstance(null, geoPoint, null, null, false);
    }
    public static GeoPointsMapFragment newInstance(long[] atmIds, long[] officeIds) {
        return newInstance(null, null, atmIds, officeIds);
    }
    public static GeoPointsMapFragment newInstance(String filter, GeoPoint geoPoint, long[] atmIds, long[] officeIds) {
        return newInstance(filter, geoPoint, atmIds, officeIds, false);
    }

    /**
     * Every other factory method funnels here, so the arguments layout is defined in buildArgs
     * alone.
     */
    public static GeoPointsMapFragment newInstance(String filter, GeoPoint geoPoint, long[] atmIds, long[] officeIds, boolean emptyMapLoad) {
        GeoPointsMapFragment f = new GeoPointsMapFragment();

        Bundle args = buildArgs(filter, geoPoint, atmIds, officeIds, emptyMapLoad);

        f.setArguments(args);
        return f;
    }

    /**
     * Null resets to the defaults rather than keeping the previous options.
     */
    public void setMapOptions(MapOptions options) {
        if (options != null) {
            mapOptions = options;
        }else{
            mapOptions = new MapOptions();
        }
    }

    private MapOptions mapOptions = new MapOptions();
    public static class MapOptions {
        /**
         * Controls the cluster balloon footers: the zoom-to-cluster footer, the show-all footer,
         * and the number of point rows shown before the footers appear.
         */
        public boolean showZoomOnCluster = true;
        public boolean showMoreOnCluster = true;
        public int hideItemMore = 3;
    }

    /**
     * Picks one cluster icon from the kinds of points inside a cluster.
     */
    class ClusterOptionsAdapter implements ClusterOptionsProvider {
        @Override
        public ClusterOptions getClusterOptions(List<Marker> markers) {
            /**
             * Значения флагов:
             * 0 - наличие банкомата
             * 1 - наличие кашина
             * 2 - наличие офиса
             */
            BitmapDescriptor bd;
            boolean flags[] = new boolean[]{false, false, false};
            flags = collect(flags, markers);

            // ATMs only: the cash-in icon if any of them takes cash, otherwise the plain ATM icon.
            // Offices only: the office icon. Mixed groups, or groups where no data was found (all
            // flags false), get a two-colour icon: blue-orange when a cash-in ATM is present,
            // otherwise green-orange.
            if (flags[0] && !flags[2]) {
                if (flags[1]) {
                    bd = bitmapHelper.getCacheInBitmapDescriptor();
                } else {
                    bd = bitmapHelper.getAtmBitmapDescriptor();
                }
            } else if (!flags[0] && flags[2]) {
                bd = bitmapHelper.getOfficeBitmapDescriptor();
            } else {
                if (flags[1]) {
                    bd = bitmapHelper.getBlueOrangeBitmapDescriptor();
                } else {
                    bd = bitmapHelper.getGreenOrangeBitmapDescriptor();
                }
            }

            return new ClusterOptions()
                    .anchor(0.3f, 1.0f)
                    .icon(bd)
                    .infoWindowAnchor(0.3f, 0.05f);
        }

        /**
         * Walks the cluster recursively, setting the flags from each marker's data. It stops early
         * once all three flags are true, since nothing can change the chosen icon after that.
         */
        private boolean[] collect(boolean[] flags, List<? extends Marker> markers) {
            if (!flags[0] || !flags[1] || !flags[2]) {
                MarkerData md;
                Marker m;

                for (int i = 0; i < markers.size(); i++) {
                    m = markers.get(i);
                    if (m.isCluster()) {
                        flags = collect(flags, m.getMarkers());
                    } else {
                        md = getMarkerData(m);
                        // A marker whose data is not yet recorded ends the scan of this list, so
                        // the icon is chosen from the markers read before it.
                        if (md == null) break;
                        if (md.atmId != null) {
                            flags[0] = true;

                            if (md.cashin) {
                                flags[1] = true;
                            }
                        }
                        if (md.officeId != null) {
                            flags[2] = true;
                        }
                    }
                    if (flags[0] && flags[1] && flags[2]) break;
                }
            }

            return flags;
        }
    }

    /**
     * Builds info window contents. getInfoWindow returns null, so the map keeps its default frame
     * and asks for contents only.
     */
    class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public android.view.View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public android.view.View getInfoContents(Marker marker) {
            if (marker == null) return null;

            // When the map asks again for the marker the wrapper already holds, for example after
            // highlight calls showInfoWindow, the same layout with its listeners and highlight
            // colours is returned instead of being rebuilt.
            if (mapWrapper != null && marker.equals(mapWrapper.getMarker()))
                return mapWrapper.getInfoWindow();

            if (marker.isCluster()) {
                return buildClusterView(marker, marker.getMarkers());
            } else {
                return buildSingleView(marker);
            }
        }

        /**
         * Builds up to hideItemMore point rows. For a cluster of five with the default of 3, rows
         * for markers 0 to 2 are added and the footers appear showing "show all 5". Each row is
         * inserted at index 0, so the first marker ends up at the bottom.
         */
        private android.view.View buildClusterView(Marker marker, List<Marker> markers) {
            android.view.View view = null;
            Marker innerMarker = null;
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.raltenor_maps_custom_baloons_list, null);
            for (int i = 0; i < markers.size(); i++) {
                if (i >= mapOptions.hideItemMore) {
                    if (mapOptions.showMoreOnCluster) {
                        android.view.View flMore = layout.findViewById(R.id.fl_morePoints);
                        flMore.setVisibility(android.view.View.VISIBLE);
                        flMore.setClickable(true);
                        flMore.setOnTouchListener(new MorePointsTouchListener(marker));

                        TextView tvMore = (TextView) flMore.findViewById(R.id.tv_morePoints);
                        tvMore.setText(getString(R.string.pokazat_vse_x, markers.size()));
                    }
                    if (mapOptions.showZoomOnCluster) {
                        android.view.View flZoom = layout.findViewById(R.id.fl_zoomBalloon);
                        flZoom.setVisibility(android.view.View.VISIBLE);
                        flZoom.setClickable(true);
                        flZoom.setOnTouchListener(new ZoomBalloonTouchListener(marker, markers));
                    }
                    break;
                }else {
                    // Reuses the single-point path for each row. That call resets the wrapper's
                    // held marker, which is why the cluster is registered with the wrapper only
                    // after the loop.
                    view = getInfoContents(markers.get(i));
                    view.setClickable(true);
                    innerMarker = markers.get(i);
                    view.setOnTouchListener(new MarkerTouchListener(marker, innerMarker));
                    layout.addView(view, 0);
                }
            }
            
            // The container consumes touches near its bounds so that they do not fall through to
            // the map.
            layout.setOnTouchListener(new ContainerTouchListener());

            mapWrapper.setMarkerWithInfoWindow(marker, layout);
            return layout;
        }

        /**
         * Single points inflate the balloon layout chosen in addAtm or addOffice. A marker without
         * data or layout gets null, which leaves the map's default contents.
         */
        private android.view.View buildSingleView(Marker marker) {
            MarkerData md = getMarkerData(marker);

            // Single-point windows are not kept by the wrapper, so each request rebuilds the view.
            mapWrapper.setMarkerWithInfoWindow(null, null);

            if (md == null || md.iconRes == null) return null;

            android.view.View view = LayoutInflater.from(getActivity()).inflate(md.iconRes, null);
            TextView title = (TextView) view.findViewById(R.id.text1);
            TextView subtitle = (TextView) view.findViewById(R.id.text2);
            ImageView ivStatus = (ImageView) view.findViewById(R.id.iv_status);

            title.setText(md.address);
            subtitle.setText(marker.getSnippet());
            // The status image is hidden but keeps its space when no fresh status is known.
            if (md.statusIcon != null) {
                ivStatus.setImageResource(md.statusIcon);
                ivStatus.setVisibility(android.view.View.VISIBLE);
            } else{
                ivStatus.setVisibility(android.view.View.INVISIBLE);
            }

            return view;
        }

    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public GeoPointOptions getGeoPointOptions() {
        return geoPointOptions;
    }

    private GeoPointStatusUpdateService statusUpdateService = new GeoPointStatusUpdateService();
    /**
     * Toggles the my-location layer once the map is available.
     */
    private void setLocationEnabled(boolean visible) {
        try {
            getExtendedMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    if (map != null) {
                        map.setMyLocationEnabled(visible);
                    }
                }
            });
        } catch (SecurityException se) {

        }
    }

    /**
     * Footer handler that zooms the camera to fit every marker of the cluster.
     */
    public class ZoomBalloonTouchListener extends BalloonTouchListener {
        List<Marker> markers;

        public ZoomBalloonTouchListener(Marker marker, List<Marker> markers) {
            super(marker);
            this.markers = markers;
        }

        @Override
        public boolean onTouchMove(android.view.View v, MotionEvent event) {
            if (v.isShown())
                return true;
            // Moving the finger off the footer while pressed clears its highlight.
            if (isPressed()) {
                if (!isInside(v, event)) {
                    highlight(v, 0);
                }
            }
            return true;
        }

        @Override
        public boolean onTouchDown(android.view.View v, MotionEvent event) {
            if (isDetached()) return true;
            // Touch down paints the footer in the selection colour. highlight also re-shows the
            // info window so that the map redraws it.
            highlight(v, getResources().getColor(COLOR_SELECTED_RES_ID));
            return true;
        }

        @Override
        public boolean onTouchUp(android.view.View v, MotionEvent event) {
            if (isDetached()) return true;

            getExtendedMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    if (map != null) {
                        // isPressed still reflects the last down or move event here, because
                        // onTouch clears pressed only after onTouchUp returns. The delayed check
                        // 300 ms later finds pressed cleared and removes the highlight, unless a
                        // new press has started.
                        if (isPressed()) {
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isDetached()) return;

                                    if (!isPressed()) {
                                        highlight(v, 0);
                                    }
                                }
                            }, 300);

                            // Only a release inside the footer zooms. The padding is twice the pin
                            // height, so pins at the edge stay fully visible.
                            if (isInside(v, event)) {
                                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                                for (Marker marker : markers) {
                                    boundsBuilder.include(marker.getPosition());
                                }

                                map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), /*padding*/getPinHeight() * 2));
                            }
                        }
                    }
                }
            });

            return true;
        }
    }

    /**
     * Footer handler that sends every ATM and office id of the cluster to the delegate.
     */
    public class MorePointsTouchListener extends BalloonTouchListener {
        public MorePointsTouchListener(Marker marker) {
            super(marker);
        }

        public boolean onTouchMove(android.view.View v, MotionEvent event) {
            if (v.isShown())
                return true;
            if (isPressed()) {
                if (!isInside(v, event)) {
                    highlight(v, 0);
                }
            }
            return true;
        }

        public boolean onTouchDown(android.view.View v, MotionEvent event) {
            if (isDetached()) return true;

            highlight(v, getResources().getColor(COLOR_SELECTED_RES_ID));
            return true;
        }

        public boolean onTouchUp(final android.view.View v, MotionEvent event) {
            if (isDetached()) return true;

            if (isPressed()) {
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDetached()) return;

                        if (!isPressed()) {
                            highlight(v, 0);
                        }
                    }
                }, 300);

                // collect walks nested clusters and removes duplicate ids before onGeoClusterClick
                // receives the two lists.
                if (isInside(v, event)) {
                    ArrayList<Long> atmIds = new ArrayList<>();
                    ArrayList<Long> officeIds = new ArrayList<>();
                    collect(marker, atmIds, officeIds);

                    delegate.onGeoClusterClick(getActivity(), atmIds, officeIds);
                }
            }
            return true;
        }
    }

    /**
     * Row handler for one point inside a cluster balloon. marker is the cluster whose window is
     * redrawn on highlight, and marker2 is the point that a click reports.
     */
    public class MarkerTouchListener extends BalloonTouchListener {
        private final Marker marker2;

        public MarkerTouchListener(Marker marker, Marker marker2) {
            super(marker);
            this.marker2 = marker2;
        }

        public boolean onTouchMove(android.view.View v, MotionEvent event) {
            if (isDetached()) return true;
            if (isPressed()) {
                if (!isInside(v, event)) {
                    highlight(v, 0);
                }
            }
            return true;
        }

        public boolean onTouchDown(android.view.View v, MotionEvent event) {
            if (isDetached()) return true;
            highlight(v, getResources().getColor(COLOR_SELECTED_RES_ID));
            return true;
        }

        public boolean onTouchUp(final android.view.View v, MotionEvent event) {
            if (isDetached()) return true;

            if (isPressed()) {
                // The highlight is cleared on the next UI loop turn rather than after a delay.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDetached()) return;
                        if (!isPressed()) {
                            highlight(v, 0);
                        }
                    }
                });

                if (isInside(v, event)) {
                    // Reports the inner point through the same path as a map info window click.
                    onMarkerClick(marker2);
                }
            }
            return true;
        }
    }

    /**
     * Consumes touches within the view plus a 10 dp margin. At density 3 the margin is 30 px, so
     * on a 200 px wide view, x from -30 to 230 is consumed.
     */
    public class ContainerTouchListener implements android.view.View.OnTouchListener {
        private float touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        @Override
        public boolean onTouch(android.view.View view, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            return (-touchSlop <= x && x <= view.getWidth() + touchSlop && -touchSlop <= y && y <= view.getHeight() + touchSlop);
        }
    }

    /**
     * Splits raw touch events into down, move and up callbacks and tracks whether the finger is
     * still over the view.
     */
    public abstract class BalloonTouchListener implements android.view.View.OnTouchListener {
        public Marker marker;
        private boolean pressed = false;

        public BalloonTouchListener(Marker marker) {
            super();
            this.marker = marker;
        }

        public boolean isPressed() {
            return pressed;
        }

        abstract public boolean onTouchMove(android.view.View v, MotionEvent event);
        abstract public boolean onTouchDown(android.view.View v, MotionEvent event);
        abstract public boolean onTouchUp(android.view.View v, MotionEvent event);

        /**
         * Strict bounds test in view coordinates, without the container's slop margin.
         */
        public boolean isInside(android.view.View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            return (0 <= x && x <= v.getWidth() && 0 <= y && y <= v.getHeight());
        }

        /**
         * Sets the background and re-shows the marker's info window so the map redraws the new
         * colour. Any failure, for example on a removed marker, is swallowed.
         */
        public void highlight(android.view.View v, int color) {
            try {
                v.setBackgroundColor(color);
                marker.showInfoWindow();
            } catch (Exception e) {

            }
        }

        @Override
        public boolean onTouch(final android.view.View v, MotionEvent event) {
            if (v.isShown()) return true;
            boolean result;
            // Each subclass callback runs before pressed is updated, so inside it isPressed
            // describes the previous event. Cancel and other actions are treated like a move.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    result = onTouchDown(v, event);
                    pressed = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    result = onTouchMove(v, event);
                    pressed = isInside(v, event);
                    break;
                case MotionEvent.ACTION_UP:
                    result = onTouchUp(v, event);
                    pressed = false;
                    break;
                default:
                    result = onTouchMove(v, event);
                    pressed = isInside(v, event);
                    break;
            }
            return result;
        }
    }

    /**
     * Adds one marker and records its data in both lookup maps in the same map callback, so the
     * two maps stay in step.
     */
    public class MarkerAddTask implements Runnable{
        private final MarkerOptions options;
        private final MarkerData data;

        public MarkerAddTask(MarkerOptions options, MarkerData data) {
            this.options = options;
            this.data = data;
        }

        @Override
        public void run() {
            getExtendedMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    if (map != null) {
                        Marker marker = map.addMarker(options);
                        markerDataMap.put(marker, data);
                        markerKeyMap.put(new MarkerKey(data.atmId, data.officeId), marker);
                    }
                }
            });
        }
    }

    /**
     * The lookup maps are emptied immediately, while the map itself is cleared once it is
     * available.
     */
    private void clearMap() {
        markerDataMap.clear();
        markerKeyMap.clear();
        getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                if (map != null) {
                    map.clear();
                }
            }
        });
    }

    /**
     * ATM markers anchor at 0.3 across and the bottom of the pin, matching the cluster icons.
     * Cash-in ATMs get their own balloon layout and pin, and the snippet shows the company name.
     */
    protected void addAtm(GeoPoint geoPoint) {
        MarkerData data = new MarkerData();
        data.atmId = geoPoint.atm_id;
        if (atmStatusActual)
            data.statusIcon = geoPoint.getStatusImageId();
        data.address = geoPoint.getAddress();
        data.cashin = geoPoint.isCashin();

        MarkerOptions options = new MarkerOptions();
        options.anchor(0.3f, 1.0f);
        options.position(geoPoint.createLatLng());
        options.snippet(geoPoint.companyName);
        options.infoWindowAnchor(0.3f, .05f);
        if (geoPoint.isCashin()) {
            data.iconRes = R.layout.raltenor_maps_custom_baloon_atm_cashin;
            options.icon(bitmapHelper.getCacheInBitmapDescriptor());
        } else {
            data.iconRes = R.layout.raltenor_maps_custom_baloon_atm;
            options.icon(bitmapHelper.getAtmBitmapDescriptor());
        }
        // Adding is deferred to the TaskManager, so markers appear only while the fragment is
        // started.
        getTaskManager().post(new MarkerAddTask(options, data));
    }

    /**
     * Offices use the label as snippet and always the office layout and pin. The status icon is
     * attached only while office statuses are fresh.
     */
    protected void addOffice(GeoPoint geoPoint) {
        MarkerData data = new MarkerData();
        data.officeId = geoPoint.office_id;
        if (officeStatusActual)
            data.statusIcon = geoPoint.getStatusImageId();
        data.iconRes = R.layout.raltenor_maps_custom_baloon_office;
        data.address = geoPoint.getAddress();

        MarkerOptions options = new MarkerOptions();
        options.anchor(0.3f, 1.0f);
        options.position(geoPoint.createLatLng());
        options.snippet(geoPoint.label);
        options.icon(bitmapHelper.getOfficeBitmapDescriptor());
        options.infoWindowAnchor(0.3f, 0.05f);

        getTaskManager().post(new MarkerAddTask(options, data));
    }

    /**
     * Gathers the distinct ATM and office ids below a cluster, descending into nested clusters.
     */
    protected void collect(Marker marker, List<Long> atmIds, List<Long> officeIds) {
        List<Marker> markers = marker.getMarkers();
        Marker m;
        MarkerData md;
        for (int i = 0; i < markers.size(); i++) {
            m = markers.get(i);
            if (m.isCluster()) {
                collect(m, atmIds, officeIds);
            } else {
                md = getMarkerData(m);
                if (md.atmId != null && !atmIds.contains(md.atmId)) {
                    atmIds.add(md.atmId);
                }
                if (md.officeId != null && !officeIds.contains(md.officeId)) {
                    officeIds.add(md.officeId);
                }
            }
        }
    }

    private MarkerData getMarkerData(Marker m) {
        return markerDataMap.get(m);
    }

    /**
     * Clusters and markers without recorded data are ignored; single points are reported to the
     * delegate with their id pair.
     */
    private void onMarkerClick(Marker m) {
        if (m != null) {
            if (!m.isCluster()) {
                MarkerData md = getMarkerData(m);
                if (md != null) {
                    delegate.onGeoPointClick(getActivity(), md.atmId, md.officeId);
                }
            }
        }
    }

    /**
     * True between the presenter's onStartProgress and onStopProgress; loadList skips new loads
     * while it is true.
     */
    public boolean isLoading() {
        return loading;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public String getFilter() {
        return filter;
    }

    public long[] getAtmIds() {
        return atmIds;
    }

    public long[] getOfficeIds() {
        return officeIds;
    }

    /**
     * Decodes the ATM pin once to measure it. The height is used as camera padding (doubled) and
     * as the wrapper's info window offset.
     */
    private int getPinHeight() {
        if (pinHeight == 0) {
            Bitmap bmp = BitmapFactory.decodeResource(
                    getResources(), R.drawable.maps_ic_pin_atm);

            pinHeight = bmp.getHeight();
        }
        return pinHeight;
    }

    private int getPinPadding() {
        if (paddingPx == null) {
            // Converts 20 dp to pixels, for example 40 px at density 2.
            paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        }
        return paddingPx;
    }

    /**
     * Freshness is decided by DateUtils from the update time stored in GeoPointPreferences.
     */
    private boolean checkAtmStatusActual() {
        long updateTime = GeoPointPreferences.getAtmUpdateTimeSync(getActivity());
        return DateUtils.isActualGeoPointStatus(updateTime);
    }

    private boolean checkOfficeStatusActual() {
        long updateTime = GeoPointPreferences.getOfficeUpdateTimeSync(getActivity());
        return DateUtils.isActualGeoPointStatus(updateTime);
    }

    public void showGeoPoint(final LatLng position) {
        getExtendedMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap map) {
                if (map != null) {

                    // Street-level zoom 17 centred on the position.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
                }
            }
        });
    }

    public void showBalloon(final Long atmId, final Long officeId) {
        // Finds the marker by id pair. If no marker with those ids has been added yet, nothing
        // happens.
        final Marker m = markerKeyMap.get(new MarkerKey(atmId, officeId));
        if (m != null) {
            m.showInfoWindow();
            LatLng latLng = m.getPosition();
            if (latLng != null) {
                getExtendedMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        if (map != null) {
                            // The camera animation carries a BalloonShowCallback built with this
                            // fragment, the map, the marker and the id pair.
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17), new BalloonShowCallback(GeoPointsMapFragment.this, map, m, atmId, officeId));
                        }
                    }
                });
            }
        }
    }

    private boolean loading = false;

    @Override
    public void onError(ReasonException error) {
        DialogUtils.showErrorWithFeedback(getActivity(), error.getMessage(getActivity()));
    }

    @Override
    public void onStartProgress() {
        loading = true;
    }

    @Override
    public void onStopProgress() {
        loading = false;
    }

    /**
     * Receives the presenter's result. Every row becomes an ATM or office marker, and then the
     * camera fit and delegate notification run in a task queued after those marker tasks.
     */
    @Override
    public void updateList(Cursor cursor) {
        if (!isAdded()) return;

        clearMap();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                DatabaseTableGenerator generator = new GeoDbTableGenerator(GeoPoint.class);
                // Rows are read until the cursor ends or a row fails to map to a GeoPoint; rows
                // that are neither ATM nor office are skipped.
                while (true) {
                    GeoPoint geoPoint = (GeoPoint) generator.map(cursor);
                    if (geoPoint != null) {
                        if (geoPoint.isAtm()) addAtm(geoPoint);
                        else if (geoPoint.isOffice()) addOffice(geoPoint);

                        if (!cursor.moveToNext()) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                cursor.close();
            }
        }

        // A change in status freshness found here triggers one more rebuild and load. That load
        // sees no further change, so the chain stops.
        updateStatuses();

        getTaskManager().post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                if (!mapReady) return;

                getExtendedMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        if (map != null) {
                            // A camera saved in onPause or onCreate is applied once and then
                            // cleared, so later loads fit to their markers instead.
                            if (cameraPosition != null) {
                                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                cameraPosition = null;
                            }

                            // Automatic fitting is done only for a narrowed view (filter text, a
                            // chosen point or id lists); the plain full map keeps the user's
                            // camera.
                            if (!TextUtils.isEmpty(filter) || geoPoint != null || atmIds != null || officeIds != null) {
                                List<Marker> markers = map.getMarkers();

                                LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                                // Above 20 markers they are sorted nearest first from the last
                                // known location, and only the first 20 shape the bounds.
                                // Distances are truncated to whole metres, so two markers 0.6 m
                                // apart compare equal. Without a location the comparator returns 0
                                // for every pair.
                                if (markers != null && markers.size() > 20) {
                                    java.util.Collections.sort(markers, new Comparator<Marker>() {

                                        Location lastLocation = LocationUtils.getLocation(getActivity());
                                        final float[] distanceResults = new float[1];

                                        @Override
                                        public int compare(Marker m1, Marker m2) {

                                            if (lastLocation != null) {
                                                Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                                                        m1.getPosition().latitude, m1.getPosition().longitude, distanceResults);
                                                float m1d = distanceResults[0];
                                                Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(),
                                                        m2.getPosition().latitude, m2.getPosition().longitude, distanceResults);

                                                return (int) (m1d - distanceResults[0]);
                                            }

                                            return 0;
                                        }
                                    });
                                }
                                if (markers != null && markers.size() > 0) {
                                    for (int i = 0, c = Math.min(markers.size(), 20); i < c; i++) {
                                        boundsBuilder.include(markers.get(i).getPosition());
                                    }
                                    // In single-point mode the user's location is added to the
                                    // bounds, so both the point and the user are in view.
                                    if (showSinglePoint) {
                                        Location location = LocationUtils.getLocation(getActivity());
                                        if (location != null) {
                                            boundsBuilder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                                        }
                                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), getPinHeight() * 2));
                                    } else {
                                        // One marker alone would give zero-size bounds, so it is
                                        // shown at zoom 17 instead.
                                        if (markers.size() == 1) {
                                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), 17));
                                        } else {
                                            map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), getPinHeight() * 2));
                                        }
                                    }
                                } else {
                                    // A narrowed query with no markers falls back to the user's
                                    // location at zoom 13, or leaves the camera unchanged when no
                                    // location is known.
                                    Location location = LocationUtils.getLocation(getActivity());
                                    if (location != null) {
                                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));
                                    }
                                }
                            }

                            if (balloonAtmId != null || balloonOfficeId != null) {
                                showBalloon(balloonAtmId, balloonOfficeId);
                            }

                            // onLoadFinish is sent only if the fragment is still attached when the
                            // map callback runs.
                            if (isAdded()) {
                                delegate.onLoadFinish(getActivity());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Set by showGeoPoint(GeoPoint, boolean) and read by the camera fit in updateList.
     */
    private boolean showSinglePoint;

    private String lastFilter = "";

    @Override
    public Context getContext() {
        return getActivity();
    }

     /**
      * Null restores the no-op behaviour so that delegate calls stay valid.
      */
     public void setDelegate(GeoPointsMapFragmentDelegate delegate) {
         if (delegate != null) {
             this.delegate = delegate;
         } else {
             this.delegate = new GeoPointsMapFragmentBehavior();
         }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Set first, so loads requested from now on are allowed through loadList.
        mapReady = true;
        getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                if (map != null) {
                    UiSettings mUiSettings = map.getUiSettings();
                    mUiSettings.setZoomControlsEnabled(false);

                    setLocationEnabled(true);

                    mUiSettings.setMyLocationButtonEnabled(false);

                    // The wrapper gets the pin height plus padding as the info window offset.
                    mapWrapper.init(map, getPinHeight() + getPinPadding());

                    Location location = LocationUtils.getLocation(getActivity());

                    final LatLng latLng;

                    // Without a known location the camera starts at a fixed fallback coordinate.
                    if (location != null) {
                        latLng = new LatLng(location.getLatitude(), location.getLongitude()); // Creating a LatLng object for the current location
                    } else {
                        latLng = new LatLng(55.747335,37.628646);
                    }

                    if (getView() != null) {
                        mapWrapper.init(map, getPinHeight() + getPinPadding());

                        // Clustering and listeners are installed on the next UI loop turn, after
                        // the view is laid out.
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                ClusteringSettings clusteringSettings = new ClusteringSettings();
                                clusteringSettings.clusterOptionsProvider(new ClusterOptionsAdapter());
                                clusteringSettings.addMarkersDynamically(true);
                                clusteringSettings.clusterSize(20);

                                map.setClustering(clusteringSettings);
                                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                    @Override
                                    public void onInfoWindowClick(Marker marker) {
                                        onMarkerClick(marker);
                                    }
                                });

                                map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                                    @Override
                                    public void onMyLocationChange(Location location) {
                                        if (isAdded()) {
                                            // Each location change of the map's location layer is
                                            // forwarded to the order update service.
                                            GeoPointOrderUpdateService.startUpdateLocation(getActivity(), location);
                                        }
                                    }
                                });

                                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                    @Override
                                    public void onMapClick(LatLng latLng) {
                                        // Tapping the map releases the held cluster balloon, so
                                        // the next info window is built fresh.
                                        mapWrapper.setMarkerWithInfoWindow(null, null);
                                    }
                                });

                                map.setInfoWindowAdapter(new MarkerInfoAdapter());

                                // The saved camera wins over the location-based start at zoom 13.
                                if (cameraPosition == null)
                                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f));
                                else {
                                    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                } // Setting the zoom
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Default delegate whose callbacks do nothing.
     */
    public static class GeoPointsMapFragmentBehavior implements GeoPointsMapFragmentDelegate {
        public void showList() {

        }

        @Override
        public void onGeoPointClick(Context context, Long atmId, Long officeId) {

        }

        @Override
        public void onGeoClusterClick(Context context, List<Long> atmIdList, List<Long> officeIdList) {

        }

        @Override
        public void onLoadStart(Activity context) {

        }

        @Override
        public void onLoadFinish(Activity context) {

        }
    }

    @Override
    public GeoPointsMapPresenter createPresenter() {
        // The presenter gets a data service bound to this fragment and reports back through the
        // view methods onStartProgress, updateList, onStopProgress and onError.
        return new GeoPointsMapPresenter(new GeoPointsMapDataService(this), this);
    }

    /**
     * Stores the point. A rebuild and load follow only when attached; otherwise the point is
     * picked up by the next rebuildStrategy.
     */
    public void setGeoPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rebuildStrategy();
                    loadList();
                }
            });
        }

    }

    /**
     * The flag is set before the load starts, so the following camera fit already includes the
     * user's location.
     */
    public void showGeoPoint(GeoPoint geoPoint, boolean singlePoint) {
        showSinglePoint = singlePoint;
        setGeoPoint(geoPoint);
    }

    /**
     * Only stores the text. The strategy changes at the next rebuildStrategy call, for example
     * from a broadcast, a status change or a setter.
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public void setGeoPointOptions(GeoPointOptions geoPointOptions) {
        this.geoPointOptions = geoPointOptions;
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rebuildStrategy();
                    loadList();
                }
            });
        }
    }

    @Override
    public void post(Runnable task) {
        getTaskManager().post(task);
    }

    /**
     * Non-forced check, so a reload happens only when ATM or office freshness differs from the
     * stored flags.
     */
    public void updateStatuses() {
        updateStatuses(false);
    }

    private void updateStatuses(boolean force) {
        boolean atmStatusActual = checkAtmStatusActual();
        boolean officeStatusActual = checkOfficeStatusActual();
        // The stored flags change only while attached. A detached fragment keeps the old flags and
        // compares again on the next call.
        if (force || atmStatusActual != this.atmStatusActual || officeStatusActual != this.officeStatusActual) {
            if (isAdded()) {
                this.atmStatusActual = atmStatusActual;
                this.officeStatusActual = officeStatusActual;

                getActivity().runOnUiThread(() -> {
                    rebuildStrategy();
                    loadList();
                });
            }
        }
    }

    /**
     * The request is dropped rather than queued when the fragment is detached, the map is not
     * ready or a load is running. The delegate hears onLoadStart only for loads that actually
     * start.
     */
    private void loadList() {
        if (!isDetached()) {
            if (getActivity() != null) {
                if (mapReady) {
                    if (!isLoading()) {
                        delegate.onLoadStart(getActivity());
                        getPresenter().loadList(loaderStrategy);
                    }
                }
            }
        }
    }

    @Override
    public LoaderManager accessLoaderManager() {
        return null;
    }

    /**
     * Callbacks for the host: point and cluster clicks with their ids, plus the start and finish
     * of each load.
     */
    public interface GeoPointsMapFragmentDelegate {
        public void onGeoPointClick(Context context, Long atmId, Long officeId);
        public void onGeoClusterClick(Context context, List<Long> atmIdList, List<Long> officeIdList);

        public void onLoadStart(Activity context);
        public void onLoadFinish(Activity context);
    }
}
