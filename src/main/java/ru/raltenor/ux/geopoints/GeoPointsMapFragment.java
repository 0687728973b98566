/*
 * Shows ATMs and offices from a cursor loader as clustered map markers with custom info windows.
 * onCreate reads the parameters and builds a CursorLoaderCreator. onResume reads GeoPointOptions
 * in the background, and a change rebuilds the creator and restarts the loader. Each finished load
 * clears the map, queues one AddMarkerTask per row on the handler, re-checks status freshness, and
 * then queues the camera move behind those tasks. The two marker maps filled by AddMarkerTask are
 * shared by the cluster icon provider, the info-window adapter and showBalloon. Filter and status
 * broadcasts trigger delayed reloads, and loaderRunning with forceReloadPending keeps at most one
 * load running at a time.
 */
package ru.raltenor.ux.geopoints;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.SupportMapFragment;
import com.androidquery.AQuery;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.GeoPointMapRow;
import ru.raltenor.io.resp.GeoPointRow;
import ru.raltenor.base.receiver.BaseBroadcastReceiver;
import ru.raltenor.service.GeoPointOrderUpdateService;
import ru.raltenor.service.GeoPointStatusUpdateService;
import ru.raltenor.ui.MapWrapperLayout;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.GeoPointOptions;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.PrefsExchanger;
import ru.raltenor.utils.PrefsMain;
import ru.raltenor.utils.PrefsOptions;
import ru.raltenor.utils.location.LocationUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.RefreshAnimation;

/**
 * Acts as its own loader callback and map-ready callback, so one instance drives both the cursor
 * loads and the map setup.
 */
public class GeoPointsMapFragment extends SupportMapFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, OnMapReadyCallback {

    /**
     * Выбирает иконку кластера по типам входящих в него точек
     */
    class ClusterIconProvider implements ClusterOptionsProvider {
        /**
         * Each flag constant is an index into the three-element boolean array that collectFlags
         * fills.
         */
        private static final int flagHasAtm=0;

        private static final int flagHasCashin=1;

        private static final int flagHasOffice=2;

        /**
         * просмотреть включенные маркеры на карте
         */
        private boolean[] collectFlags(boolean[] params, List<? extends Marker> markers) {
            // Once all three flags are set, nothing further can change the icon, so the walk stops
            // here and again after each marker below.
            if(params[flagHasAtm] && params[flagHasCashin] && params[flagHasOffice]){
                return params;
            }
            // Nested clusters are walked recursively, and every level writes into the same array,
            // which is passed down and returned.
            for (int i = 0; i < markers.size(); i++) {
                Marker marker =  markers.get(i);
                if (marker.isCluster()) {
                    params = collectFlags(params,marker.getMarkers());
                } else {
                    // может быть null
                    BalloonInfo balloonInfo = getBalloonInfo(marker);
                    // A marker with no registered BalloonInfo ends the scan of this list and
                    // returns the flags gathered so far.
                    if(balloonInfo==null){
                        return params;
                    }
                    // The cash-in flag is only raised through an ATM, because only addAtmMarker
                    // sets isCashin.
                    if(balloonInfo.atmId != null){
                        params[flagHasAtm] = true;
                        if(balloonInfo.isCashin){
                            params[flagHasCashin] = true;
                        }
                    }
                    if(balloonInfo.officeId != null){
                        params[flagHasOffice] = true;
                    }
                }
                if(params[flagHasAtm] && params[flagHasCashin] && params[flagHasOffice]){
                    return params;
                }
            }
            return params;
        }

        @Override
        public ClusterOptions getClusterOptions(List<Marker> markers) {
            // Worked cases: only non-cash-in ATMs gives green, and if any ATM is cash-in it gives
            // blue. Offices alone give orange. A cash-in ATM together with an office fails the
            // first two tests and gives blue-orange. A mix without cash-in, or no flags at all,
            // gives green-orange.
            boolean[] params = new boolean[]{false,false,false};
            params = collectFlags(params,markers);
            BitmapDescriptor descriptor;
            if(params[flagHasAtm] && !params[flagHasOffice]){
                if(params[flagHasCashin]){
                    descriptor = getBitmapDescriptorHelper().getBlue();
                }else{
                    descriptor = getBitmapDescriptorHelper().getGreen();
                }
            }else if(!params[flagHasAtm] && params[flagHasOffice]){
                descriptor = getBitmapDescriptorHelper().getOrange();
            }
            else if(params[flagHasCashin]){
                descriptor = getBitmapDescriptorHelper().getBlueOrange();
            }else{
                descriptor = getBitmapDescriptorHelper().getGreenOrange();
            }
            ClusterOptions options = new ClusterOptions();
            // Uses the same anchor and info-window anchor as the single markers, so cluster icons
            // and their balloons line up with the point markers.
            options.anchor(0.3f, 1);
            options.icon(descriptor);
            options.infoWindowAnchor(0.3f, 0.05f);
            return options;
        }
    }

    /**
     * Identifies a point by its ATM and office id pair and serves as the key of markerByKey, which
     * showBalloon uses to find a marker.
     */
    static class GeoPointKey {
        public Long atmId;
        public Long officeId;

        GeoPointKey(Long atmId, Long officeId) {
            this.atmId = atmId;
            this.officeId = officeId;
        }

        @Override
        public int hashCode() {
            // The hash comes from the joined string, so ATM 5 with no office hashes "5_null", the
            // same text that any equal key produces.
            return String.valueOf(atmId + "_" + officeId).hashCode();
        }

        @Override
        public boolean equals(Object p) {
            // Two keys match when each id is either null on both sides or equal by Long.equals.
            GeoPointKey obj = (GeoPointKey) p;
            return ((atmId == null && obj.atmId == null) || atmId.equals(obj.atmId))
                    &&
                    ((officeId == null && obj.officeId == null) || officeId.equals(obj.officeId));
        }
    }

    /**
     * Per-marker data for the info window: the layout to inflate, the ids passed to the delegate,
     * the address text and an optional status icon.
     */
    static class BalloonInfo {
        public Integer layoutId;
        public Long atmId;
        public Long officeId;
        public String address;
        /**
         * Stays null when the matching status is stale, and buildBalloonView then hides the status
         * image.
         */
        public Integer statusImageId;
        /**
         * Set only for ATMs; it picks both the cash-in layout and the blue icon.
         */
        public boolean isCashin = false;
    }

    // ================ statics =======================

    private static final String TAG = GeoPointsMapFragment.class.getSimpleName();

    /**
     * Bundle key for the camera position written in onSaveInstanceState and read back in
     * readArguments.
     */
    private static final String EXTRA_CAMERA_POSITION = "extra_camera_position";

    // лоадеры
    private static final int LOADER_ATM_AND_OFFICE = 0x1000;


    /**
     * Delay in milliseconds for broadcast-driven reloads. Each broadcast reschedules it, so a
     * burst of messages less than 700 ms apart ends in a single reload after the last one.
     */
    private static final int MIN_FILTER_UPDATE_PERIOD = 700;

    /**
     * Every factory delegates to the four-argument form, so arguments are always set and
     * readArguments always finds params.
     */
    public static GeoPointsMapFragment getNewInstance() {
        return newInstance(null,null,null,null);
    }

    public static GeoPointsMapFragment newInstance(GeoPointRow row) {
        return newInstance(null,row,null,null);
    }

    public static GeoPointsMapFragment newInstance(String filter) {
        return newInstance(filter,null,null,null);
    }

    public static GeoPointsMapFragment newInstance(long[] atmIds, long[] officeIds) {
        return newInstance(null,null,atmIds,officeIds);
    }

    public static GeoPointsMapFragment newInstance(String filter, GeoPointRow row, long[] atmIds, long[] officeIds) {
        GeoPointsMapFragment fragment = new GeoPointsMapFragment();
        Bundle arguments = new Bundle();
        // writeToBundle returns the bundle it filled, which becomes the fragment arguments.
        fragment.setArguments(GeoPointsParams.writeToBundle(arguments,filter,row,atmIds,officeIds));
        return fragment;
    }

    // ================ vars ==========================

    private boolean mapsInitialized;
    /**
     * Comes from saved state or arguments. FilterUpdateReceiver and setFilter change its filter in
     * place.
     */
    private GeoPointsParams params;
    private GoogleMap googleMap;
    /**
     * balloonInfoByMarker and markerByKey are filled together by AddMarkerTask and emptied
     * together by clearAll.
     */
    private HashMap<Marker, BalloonInfo> balloonInfoByMarker = new HashMap<>();
    private HashMap<GeoPointKey, Marker> markerByKey = new HashMap<>();
    /**
     * Null means the 20 dp offset has not yet been converted to pixels.
     */
    private Integer balloonWidth = null;
    /**
     * Zero means the marker bitmap has not been measured yet.
     */
    private int markerHeight = 0;
    /**
     * loaderRunning is set when a load starts and cleared when it is handled or reset. A reload
     * asked for meanwhile only sets forceReloadPending, which moveCameraToMarkers turns into a new
     * load.
     */
    private boolean forceReloadPending = false;
    private boolean loaderRunning = false;
    /**
     * Null until the background read in onResume delivers options. onStop sets it back to null, so
     * the next resume sees the options as changed.
     */
    private GeoPointOptions geoPointOptions;
    private CursorLoaderCreator cursorLoaderCreator;
    private CursorLoaderCreator.CursorLoaderCreatorFactory cursorLoaderCreatorFactory;
    /**
     * Holds a camera position to restore from saved state or onPause. moveCameraToMarkers applies
     * it once and then clears it.
     */
    private CameraPosition cameraPosition;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment. Marker additions and camera moves share its queue in order.
     */
    private Handler handler = new Handler();
    private GeoPointsMapFragmentDelegate delegate = new GeoPointsMapFragmentBehavior();
    private MapWrapperLayout mapWrapper;
    /**
     * Written in StatusPrefsCallback.backgroundResult and read when markers are built and the
     * loader is rebuilt; volatile makes each write visible across threads.
     */
    private volatile boolean atmStatusActual = true;
    private volatile boolean officeStatusActual = true;
    private BaseBroadcastReceiver filterReceiver;
    private MapOptions mapOptions = new MapOptions();
    /**
     * Remembered when a showBalloon animation finishes, so moveCameraToMarkers can reopen that
     * balloon after every reload.
     */
    private Long selectedAtmId;
    private Long selectedOfficeId;
    private BitmapDescriptorHelper bitmapDescriptorHelper;

    /*
     * Lifecycle ---------------
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // readArguments must come before rebuildCursorLoader, which reads params. geoPointOptions
        // is still null here, so the first creator is built without options.
        super.onCreate(savedInstanceState);
        initMaps();
        readArguments(savedInstanceState);
        rebuildCursorLoader();
    }

    private void initMaps() {
        try {
            // If initialization throws, mapsInitialized stays false and handleCursor ignores every
            // finished load.
            MapsInitializer.initialize(getActivity().getApplicationContext());
            mapsInitialized = true;
        } catch (Exception ex) {
            mapsInitialized = false;
            Logger.e(TAG, "initializeGoogleMap", ex);
        }
    }

    private void readArguments(Bundle savedInstanceState) {
        // Saved state takes priority over the original arguments, so a recreated fragment keeps a
        // filter changed at runtime.
        if (savedInstanceState != null || getArguments() != null) {
            Bundle args = savedInstanceState;
            if (args == null) {
                args = getArguments();
            }
            params = GeoPointsParams.readFromBundle(args);
            if (args.containsKey(EXTRA_CAMERA_POSITION)) {
                cameraPosition = args.getParcelable(EXTRA_CAMERA_POSITION);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the current params, including any changed filter, next to the camera position.
        GeoPointsParams.writeToBundle(outState,params);

        if (googleMap != null) {
            outState.putParcelable(EXTRA_CAMERA_POSITION, googleMap.getCameraPosition());
        }
    }


    /**
     * Converts 20 dp to pixels once and caches it. At a density of 2.0 this gives 40 px.
     */
    private int getBalloonOffset() {
        if (balloonWidth == null) {
            balloonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        }
        return balloonWidth;
    }

    /**
     * Decodes the green ATM marker once to learn its pixel height. The height is used for the
     * info-window offset and for camera padding.
     */
    private int getMarkerHeight() {
        if (markerHeight == 0) {
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_atm_marker_green);
            markerHeight = bitmap.getHeight();
        }
        return markerHeight;
    }

    /**
     * A null delegate brings back the default behaviour, so delegate is never null.
     */
    public void setDelegate(GeoPointsMapFragmentDelegate del) {
        if(del != null){
            delegate = del;
        }else{
            delegate = new GeoPointsMapFragmentBehavior();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The map view is wrapped so that mapWrapper, which the info-window code and showBalloon
        // work with, becomes the fragment's root view.
        mapWrapper = new MapWrapperLayout(getActivity());
        mapWrapper.addView(view);
        return mapWrapper;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // google maps
        getExtendedMapAsync(this);

        // Requests a rebuild of the activity's options menu now that the map view exists.
        getActivity().supportInvalidateOptionsMenu();
    }


    @Override
    public void onDestroyView() {
        // mapWrapper is nulled here, and onMapReady, the map click listener and the info-window
        // adapter all check it before use.
        mapWrapper.destroy();
        mapWrapper = null;
        super.onDestroyView();
    }

    /**
     * Falls back to fixed coordinates when no location is known.
     */
    private LatLng getDefaultLatLng() {
        Location loc = LocationUtils.getLocation(getActivity());
        if (loc != null) {
            return new LatLng(loc.getLatitude(), loc.getLongitude());
        } else {
            return new LatLng(55.7472882, 37.6286040);
        }
    }


    @Override
    public void onMapReady(GoogleMap map) {
        // The map can be delivered after the view was destroyed, and then mapWrapper is null and
        // nothing is set up.
        if (map != null && mapWrapper != null) {
            this.googleMap = map;
            // The wrapper gets the info-window offset in pixels: for a 48 px marker at density 2.0
            // this is 48 + 40 = 88.
            mapWrapper.init(map, getMarkerHeight() + getBalloonOffset());
            // setupMap is posted, so it runs after onMapReady has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setupMap();
                }
            });
        }
    }

    private void setupMap() {
        // Clusters group markers within a 20-unit cluster size, and markers are added dynamically.
        // Each cluster's icon comes from ClusterIconProvider.
        ClusteringSettings clusteringSettings = new ClusteringSettings();
        clusteringSettings.clusterOptionsProvider(new ClusterIconProvider());
        clusteringSettings.addMarkersDynamically(true);
        clusteringSettings.clusterSize(20);
        googleMap.setBuildingsEnabled(false);
        googleMap.setClustering(clusteringSettings);

        // listeners
        googleMap.setOnInfoWindowClickListener(new InfoWindowClickListener());
        googleMap.setOnMyLocationChangeListener(new MyLocationListener());
        googleMap.setOnMapClickListener(new MapClickListener());
        googleMap.setInfoWindowAdapter(new BalloonInfoAdapter());
        // onResume may have run before the map was ready, so the location layer is turned on here
        if (isResumed()) {
            enableMyLocation();
        }

        // move to position
        if (cameraPosition == null) {
            // A fresh start animates to the user or the fallback point at zoom 13, while a
            // restored position is applied at once without animation.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(getDefaultLatLng(), 13));
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        // A load that finished before the map was ready added no markers, so the points are loaded
        // again. Without options onResume's first load is still to come.
        if (geoPointOptions != null) {
            restartLoader2();
        }
    }

    /**
     * A tap on empty map clears the marker and view that the wrapper holds for an open info
     * window.
     */
    class MapClickListener implements GoogleMap.OnMapClickListener {
        @Override
        public void onMapClick(LatLng position) {
            if(isAdded() && mapWrapper != null){
                mapWrapper.setMarkerWithInfoWindow(null, null);
            }
        }
    }

    /**
     * Обработчик на клик в baloon'e
     */
    class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
        @Override
        public void onInfoWindowClick(Marker marker) {
            onMarkerInfoClick(marker);
        }
    }


    /**
     * Пришли координаты
     */
    class MyLocationListener implements GoogleMap.OnMyLocationChangeListener {
        @Override
        public void onMyLocationChange(Location location) {
            // getActivity is only used while the fragment is attached, and each new location is
            // passed to the order update service.
            if (isAdded()) {
                GeoPointOrderUpdateService.startUpdateLocation(getActivity(), location);
            }
        }
    }


    /**
     * Clusters are ignored here. Taps on cluster contents are handled by the touch listeners
     * placed inside the cluster balloon.
     */
    private void onMarkerInfoClick(Marker marker) {
        if (marker == null || marker.isCluster()) {
            return;
        }
        BalloonInfo info = getBalloonInfo(marker);
        if (info != null) {
            delegate.onGeoPointClick(getActivity(), info.atmId, info.officeId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The location layer may be enabled here or in setupMap, depending on whether the map is
        // ready before onResume.
        enableMyLocation();
        registerFilterReceiver();
        PrefsOptions.readGeoPointOptionsAsync(getActivity(),new GeoPointOptionsCallback());
    }

    private void enableMyLocation() {
        // The location layer is switched on when either the fine or the coarse location permission
        // is granted.
        if (googleMap != null
                && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED)) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    class GeoPointOptionsCallback implements PrefsExchanger.ExchangerCallback<GeoPointOptions> {
        @Override
        public void backgroundResult(GeoPointOptions result) {
            // Only a real change of options starts a reload. After onStop the stored options are
            // null, so the comparison is made against null.
            boolean geoPointOptionsChanged = !GeoPointOptions.isEqualGeoPointOptions(geoPointOptions, result);
            if (geoPointOptionsChanged) {
                geoPointOptions = result;
                // перезагружаем только пока фрагмент привязан к активности
                if (getActivity() != null) {
                    reloadOnUiThread();
                }
            }
        }
    }

    /**
     * Следим за изменением статуса объектов обслуживания
     * Не переполняем частыми обновлениями
     */
    class FilterUpdateReceiver extends BaseBroadcastReceiver {
        /**
         * The delayed reload runs only while the fragment is visible.
         */
        private Runnable delayedRefresh = new Runnable() {
            @Override
            public void run() {
                if(isVisible()){
                    restartLoader2();
                }
            }
        };

        @Override
        public void onReceiveHelper(Context context, Intent intent) {
            // данные фильтра
            if(intent.hasExtra("extra_filter")){
                // A new filter rebuilds the loader creator at once, but the load itself waits for
                // the delayed refresh below.
                params.filter =  intent.getStringExtra("extra_filter");
                rebuildCursorLoader();
            }
            // откладываем перезагрузку, чтобы не перезагружать на каждое сообщение
            if(geoPointOptions!=null && getView()!=null){
                // Removing the pending runnable before posting it again resets the 700 ms window
                // on every message.
                getView().removeCallbacks(delayedRefresh);
                getView().postDelayed(delayedRefresh,MIN_FILTER_UPDATE_PERIOD);
            }
        }

        @Override
        public String toString() {
            return getClass().getName();
        }
    }

    // изменились статусы обслуживания
    class StatusPrefsCallback implements PrefsExchanger.ExchangerCallback<SharedPreferences> {
        // перезагрузить независимо от статусов
        private final boolean forceReload;

        /**
         * When the flag is true, the points reload even if neither status freshness has changed.
         */
        public StatusPrefsCallback(boolean forceNeedReload) {
            this.forceReload = forceNeedReload;
        }

        @Override
        public void backgroundResult(SharedPreferences prefs) {
            boolean newIsActualAtmStatus = isAtmStatusActual(prefs);
            boolean newIsActualOfficeStatus = isOfficeStatusActual(prefs);
            // Example: atmStatusActual is true but the stored ATM update time is now stale, so
            // false != true starts a reload. The new markers then carry no ATM status icons, and
            // the loader drops the ATM open-only filter.
            boolean needReloadGeoPoints = forceReload
                    ||
                    newIsActualAtmStatus != atmStatusActual
                    ||
                    newIsActualOfficeStatus != officeStatusActual;
            // The freshness fields are only updated together with a reload, so the markers always
            // match the freshness they were built with.
            if (needReloadGeoPoints && isAdded()) {
                atmStatusActual = newIsActualAtmStatus;
                officeStatusActual = newIsActualOfficeStatus;
                reloadOnUiThread();
            }
        }

        private boolean isAtmStatusActual(SharedPreferences prefs) {
            // A missing timestamp reads as 0 and is passed to the freshness check like any other
            // time.
            long timeAtmStatusUpdate = prefs.getLong("time_atm_status_update", 0);
            return DateUtils.isActualGeoPointStatus(timeAtmStatusUpdate);
        }

        private boolean isOfficeStatusActual(SharedPreferences prefs) {
            long timeOfficeStatusUpdate = prefs.getLong("time_office_status_update", 0);
            return DateUtils.isActualGeoPointStatus(timeOfficeStatusUpdate);
        }
    }

    /**
     * Runs after every load without forcing. It reloads only if freshness has flipped since then,
     * so loads do not chain endlessly.
     */
    private void reloadGeoPoints() {
        reloadStatusPrefs(false);
    }

    /**
     * Reads the main preferences in the background, and StatusPrefsCallback decides there whether
     * to reload.
     */
    private void reloadStatusPrefs(boolean forceNeedReload) {
        PrefsMain.getExchanger().getPrefsAsync(getActivity(),new StatusPrefsCallback(forceNeedReload));
    }


    /**
     * Starts the load at once, or only marks it pending while another load runs. The pending load
     * is started later by moveCameraToMarkers.
     */
    private void restartLoader2() {
        if (isDetached() || getActivity() == null) {
            return;
        }
        if (loaderRunning) {
            forceReloadPending = true;
        } else {
            loaderRunning = true;
            // restartLoader drops any earlier loader with this id, and onCreateLoader then uses
            // the current cursorLoaderCreator.
            getLoaderManager().restartLoader(LOADER_ATM_AND_OFFICE, Bundle.EMPTY, GeoPointsMapFragment.this);
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        if (googleMap != null) {
            // Saving the camera here lets moveCameraToMarkers restore the view after the reload
            // that follows the next resume.
            cameraPosition = googleMap.getCameraPosition();
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                 && ActivityCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED
                    ) {
                googleMap.setMyLocationEnabled(false);
            }
        }
        // Stops both the broadcasts and the status watch service that onResume started.
        unregisterFilterReceiver();
    }

    private void registerFilterReceiver() {
        // One receiver instance is created and reused, so each register call is paired with the
        // same object in unregister.
        if(filterReceiver==null){
            filterReceiver = new FilterUpdateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_update_location");
        intentFilter.addAction("action_update_status");
        intentFilter.addAction("action_update_filter");
        BaseBroadcastReceiver.registerReceiver(getActivity(),filterReceiver,intentFilter);
        // сервис по обновлению статуса
        GeoPointStatusUpdateService.startWatch(getActivity());
    }

    private void unregisterFilterReceiver() {
        if(filterReceiver!=null){
            BaseBroadcastReceiver.unregisterReceiver(getActivity(), filterReceiver);
        }
        GeoPointStatusUpdateService.stopWatch(getActivity());
    }


    @Override
    public void onStop() {
        super.onStop();
        // Clears every marker and forgets the options, so the next onResume reloads from scratch.
        clearAll();
        geoPointOptions = null;
    }


    /**
     * Builds a new loader creator from params and the options. The open-only flags pass through
     * only when their status is fresh: atmsIsOpen true with a stale ATM status becomes false in
     * gpo.
     */
    private void rebuildCursorLoader() {
        GeoPointOptions gpo = null;
        if(geoPointOptions!=null){
            gpo = new GeoPointOptions(geoPointOptions);
            // учитываем статусы, только если они актуальны
            gpo.officesIsOpen = gpo.officesIsOpen && officeStatusActual;
            gpo.atmsIsOpen = gpo.atmsIsOpen && atmStatusActual;
        }

        // An injected factory replaces the default map strategy with the same inputs.
        if(cursorLoaderCreatorFactory != null){
            cursorLoaderCreator = cursorLoaderCreatorFactory.build(
                    params.filter,
                    params.geoPointRow,
                    params.atmIds,
                    params.officeIds,
                    gpo
            );
        }else{
            cursorLoaderCreator = CursorLoaderCreator.resolveMapStrategy(
                    params.filter,
                    params.geoPointRow,
                    params.atmIds,
                    params.officeIds,
                    gpo);
        }
    }

    /**
     * Rebuilds at once, because onCreate may already have built a creator with the default
     * strategy.
     */
    public void setCursorLoaderCreatorFactory(CursorLoaderCreator.CursorLoaderCreatorFactory cursorLoaderCreatorFactory) {
        this.cursorLoaderCreatorFactory = cursorLoaderCreatorFactory;
        rebuildCursorLoader();
    }

    /**
     * Forces a reload after re-reading the status timestamps, so the new options apply even if
     * freshness has not changed.
     */
    public void setGeoPointOptions(GeoPointOptions options){
        this.geoPointOptions = options;
        // перечитываем текущие статусы и принудительно перезагружаем точки
        reloadStatusPrefs(true);
    }

    private BalloonInfo getBalloonInfo(Marker m) {
        return balloonInfoByMarker.get(m);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ATM_AND_OFFICE:
                delegate.onLoadStart(getActivity());
                return cursorLoaderCreator.createCursorLoader(getActivity());
            default:
                throw new UnsupportedOperationException("no such loader with id=" + id);
        }
    }

    // ================ actions =========================

    public void showGeoPoint(LatLng latLng) {
        if (googleMap != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 17);
            googleMap.animateCamera(cameraUpdate);
        }
    }


    // ================ display =========================

    public void showBalloon(final Long atmId, final Long officeId) {
        final Marker marker = markerByKey.get(new GeoPointKey(atmId, officeId));
        if (marker != null) {
            marker.showInfoWindow();
            LatLng position = marker.getPosition();
            if (position != null && googleMap != null) {
                // When the camera animation finishes, a synthetic tap is sent at the marker's
                // screen point so the wrapper handles it like a real touch, and the selection is
                // remembered.
                GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {

                    @Override
                    public void onFinish() {
                        dispatchTapAt();
                        selectedAtmId = atmId;
                        selectedOfficeId = officeId;
                    }

                    @Override
                    public void onCancel() {
                    }

                    private void dispatchTapAt() {
                        if (!isAdded()) {
                            return;
                        }
                        Projection projection = googleMap.getProjection();
                        Point point = projection.toScreenLocation(marker.getPosition());
                        long now = System.currentTimeMillis();
                        // Down and up carry the same timestamp and point, so they form a single
                        // tap at the marker.
                        dispatchTouch(now, MotionEvent.ACTION_DOWN, point);
                        dispatchTouch(now, MotionEvent.ACTION_UP, point);
                    }

                    private void dispatchTouch(long now, int eventType, Point point) {
                        MotionEvent evDown = MotionEvent.obtain(now, now, eventType, (float) point.x, (float) point.y, 0);
                        mapWrapper.dispatchTouchEvent(evDown);
                        // Events from obtain are pooled, so each one is recycled after dispatch.
                        evDown.recycle();
                    }
                };
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(position, 17);
                googleMap.animateCamera(cameraUpdate, callback);
            }
        }
    }

    // ================ callbacks =======================


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {

            case LOADER_ATM_AND_OFFICE:
                // handleCursor runs before onLoadFinish, so the delegate's load-finish call comes
                // after the markers have been queued.
                handleCursor(data);
                delegate.onLoadFinish(getActivity());
                break;

            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    /**
     * The order matters. Old markers are cleared before new add tasks are queued, statuses are
     * re-checked, loaderRunning is released, and the camera move is posted after the queued adds.
     */
    private void handleCursor(Cursor data) {
        if (!isInitialized()) {
            return;
        }
        clearAll();
        addMarkersFromCursor(data);
        reloadGeoPoints();
        loaderRunning = false;
        scheduleMoveCamera();
    }

    private void addMarkersFromCursor(Cursor data) {
        // An empty cursor adds no markers, and the camera code then falls back to the user's
        // location.
        if (data.moveToFirst()) {
            final Class<GeoPointMapRow> clz = GeoPointMapRow.class;
            // Column-to-field mapping is resolved once per cursor and reused for every row.
            final List<ParserUtils.FieldsFromClass> cFields = ParserUtils.getFieldsFromClass(data, clz);
            do {
                final GeoPointMapRow row = ParserUtils.mapCursorByFieldsList(data, clz, cFields);
                // Only ATM and OFFICE rows produce markers; rows of any other type are skipped.
                switch (row.geoPointType) {
                    case ATM:
                        addAtmMarker(row);
                        break;
                    case OFFICE:
                        addOfficeMarker(row);
                        break;
                }
            } while (data.moveToNext());
        }

    }

    /**
     * Позиционируем камеру после того, как отработают отложенные добавления маркеров
     */
    private void scheduleMoveCamera() {
        // Posted to the same handler after the AddMarkerTasks from addMarkersFromCursor, so
        // googleMap.getMarkers already contains the new markers when this runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                moveCameraToMarkers();
            }
        });
    }

    private void moveCameraToMarkers() {
        if (!isAdded() || googleMap == null) {
            return;
        }

        // A pending reload takes priority, and camera positioning waits for the load that it
        // starts.
        if (forceReloadPending) {
            restartLoader2();
            forceReloadPending = false;
        } else {
            // A saved camera position is applied once and cleared, so later loads do not jump back
            // to it.
            moveToCameraPosition(cameraPosition);
            cameraPosition = null;

            // The camera is fitted to the markers only when params report a change since the last
            // fit, and that state is recorded at once.
            if (params.isNeedToChangeCameraPosition()) {
                params.savePreviousParams();

                // перемещаем в центр
                final List<Marker> markers = googleMap.getMarkers();
                // The markers are sorted by distance from the current location, and later steps
                // use at most the first 20.
                sortByDistance(markers, 20);
                if (isNullOrEmpty(markers)) {
                    // нет меток
                    moveCameraToLocation();
                } else {
                    // A single marker is centred at zoom 13. Several markers are fitted by the
                    // bounds of the 20 nearest.
                    if (markers.size() == 1) {
                        // одна метки то центрируемся в неё
                        Marker m = markers.get(0);
                        animateToPosition(m.getPosition());

                    } else {
                        // много меток то к краям экрана
                        LatLngBounds bounds = boundsOf(markers, 20);
                        animateToBounds(bounds);

                    }
                }
            }

            // снова показываем выбранную точку
            if (selectedAtmId != null || selectedOfficeId != null) {
                showBalloon(selectedAtmId, selectedOfficeId);
            }
        }
    }


    private void animateToBounds(LatLngBounds locations) {
        // Padding is twice the marker height in pixels, so a 48 px marker gives 96 px of padding
        // on each side.
        int dp = getMarkerHeight() * 2;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(locations, dp);
        googleMap.animateCamera(cameraUpdate);
    }

    private void animateToPosition(LatLng latlng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 13);
        googleMap.animateCamera(cameraUpdate);
    }

    private void moveCameraToLocation() {
        Location loc = LocationUtils.getLocation(getActivity());
        if (loc != null) {
            LatLng latlng = new LatLng(loc.getLatitude(), loc.getLongitude());
            animateToPosition(latlng);
        }
    }

    /**
     * Takes at most maxCount markers from the front of the list. The caller handles the empty list
     * first, so the builder always gets at least one point.
     */
    private LatLngBounds boundsOf(List<Marker> markers, int maxCount) {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        int count = Math.min(markers.size(), maxCount);
        for (int i = 0; i < count; i++) {
            Marker m = markers.get(i);
            b.include(m.getPosition());
        }
        return b.build();
    }

    private boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Sorts with a MarkerComparator built from the current location, which LocationUtils may
     * return as null.
     */
    private void sortByDistance(List<Marker> markers, int maxCount) {
        if (markers != null || markers.size() > maxCount) {
            Location loc = LocationUtils.getLocation(getActivity());
            Collections.sort(markers, new MarkerComparator(loc));
        }
    }

    /**
     * A null position leaves the camera where it is.
     */
    private void moveToCameraPosition(CameraPosition cameraPosition) {
        if (cameraPosition != null) {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Clears both lookup maps and every marker on the map, which also closes any open info window.
     */
    private void clearAll() {
        balloonInfoByMarker.clear();
        markerByKey.clear();
        if (googleMap != null) {
            googleMap.clear();
        }
    }

    /**
     * Office markers are orange and use the office layout, with the label as snippet. The status
     * icon is added only while office statuses are fresh. The marker appears only when the posted
     * task runs.
     */
    private void addOfficeMarker(GeoPointMapRow row) {
        BalloonInfo info = new BalloonInfo();
        info.officeId = row.officeId;
        if (officeStatusActual) {
            info.statusImageId = row.getStatusImageId();
        }
        info.layoutId = R.layout.custom_baloon_office;
        info.address = row.getAddress();

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.3f, 1);
        markerOptions.position(row.createLatLng());
        markerOptions.snippet(row.label);
        markerOptions.icon(getBitmapDescriptorHelper().getOrange());
        markerOptions.infoWindowAnchor(0.3f, 0.05f);

        handler.post(new AddMarkerTask(markerOptions, info));
    }

    /**
     * ATM markers use the organization as snippet. Cash-in ATMs get the blue icon and cash-in
     * layout, others the green icon and plain ATM layout. The status icon is added only while ATM
     * statuses are fresh.
     */
    private void addAtmMarker(GeoPointMapRow row) {
        BalloonInfo info = new BalloonInfo();
        info.atmId = row.atmId;
        if (atmStatusActual) {
            info.statusImageId = row.getStatusImageId();
        }
        info.address = row.getAddress();
        info.isCashin = row.isCashin();

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.3f, 1);
        markerOptions.position(row.createLatLng());
        markerOptions.snippet(row.organization);
        markerOptions.infoWindowAnchor(0.3f, 0.05f);

        // макет и иконка зависят от приёма наличных
        if (row.isCashin()) {
            info.layoutId = R.layout.custom_baloon_atm_cashin;
            markerOptions.icon(getBitmapDescriptorHelper().getBlue());
        } else {
            info.layoutId = R.layout.custom_baloon_atm;
            markerOptions.icon(getBitmapDescriptorHelper().getGreen());
        }
        handler.post(new AddMarkerTask(markerOptions, info));
    }

    private boolean isInitialized() {
        return mapsInitialized;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_ATM_AND_OFFICE:
                // Hides the activity progress indicators and frees the loader flag, so the next
                // restartLoader2 starts a load at once.
                getActivity().setProgressBarVisibility(false);
                getActivity().setProgressBarIndeterminateVisibility(false);
                loaderRunning = false;
                break;

            default:
                throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
        }
    }

    /**
     * Created lazily from the current activity and then reused for all marker and cluster icons.
     */
    public BitmapDescriptorHelper getBitmapDescriptorHelper(){
        if (bitmapDescriptorHelper == null) {
            bitmapDescriptorHelper = new BitmapDescriptorHelper(getActivity());
        }
        return bitmapDescriptorHelper;
    }

    /**
     * Walks nested clusters recursively and adds each id once, in first-seen order; the contains
     * check scans the whole list each time.
     */
    private void collectIds(List<Marker> clusterMarkers, List<Long> atmIds, List<Long> officeIds) {
        for (int i = 0; i < clusterMarkers.size(); i++) {
            Marker marker = clusterMarkers.get(i);
            if (marker.isCluster()) {
                collectIds(marker.getMarkers(), atmIds, officeIds);
            } else {
                BalloonInfo balloonInfo = getBalloonInfo(marker);
                if(balloonInfo.atmId != null && !atmIds.contains(balloonInfo.atmId)){
                    atmIds.add(balloonInfo.atmId);
                }
                if(balloonInfo.officeId != null && !officeIds.contains(balloonInfo.officeId)){
                    officeIds.add(balloonInfo.officeId);
                }
            }
        }
    }

    /**
     * Consumes touches inside the view bounds widened by 10 dp. At density 2.0 the slop is 20 px,
     * so a 300 px wide view accepts x from -20 to 320.
     */
    class TouchBoundsListener implements View.OnTouchListener {

        private float touchSlop = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            return -touchSlop <= x && x <= v.getWidth() + touchSlop &&
                    -touchSlop <= y && y <= v.getHeight() + touchSlop;
        }
    }

    /**
     * Turns raw touch events into press-down, press-up and move callbacks and tracks whether the
     * press is still active. Every subclass consumes each event.
     */
    abstract class BalloonTouchListener implements View.OnTouchListener {
        private boolean pressed = false;
        Marker marker;

        BalloonTouchListener(Marker marker) {
            this.marker = marker;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.isShown()) {
                return true;
            }
            boolean result;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    result = onPressDown(v, event);
                    pressed = true;
                    break;
                case MotionEvent.ACTION_UP:
                    result = onPressUp(v, event);
                    pressed = false;
                    break;
                default:
                    result = onPressMove(v, event);
                    // While the pointer moves, the press stays active only as long as it is inside
                    // the view.
                    pressed = isInside(v, event);
                    break;
            }
            return result;
        }

        abstract boolean onPressDown(View v, MotionEvent event);

        abstract boolean onPressUp(View v, MotionEvent event);

        abstract boolean onPressMove(View v, MotionEvent event);

        /**
         * Applies a colour after a delay, but only if no new press has started in the meantime.
         */
        class DelayedHighlightTask implements Runnable {

            private final View view;

            private final int color;

            public DelayedHighlightTask(View view, int color) {
                this.view = view;
                this.color = color;
            }

            @Override
            public void run() {
                if (!isDetached() && !isPressed()) {
                    setHighlight(view, color);
                }
            }
        }

        /**
         * Maps draws info windows as a static image, so showInfoWindow is called again to make the
         * new background visible. Any failure is swallowed.
         */
        void setHighlight(View v, int color) {
            try {
                v.setBackgroundColor(color);
                marker.showInfoWindow();
            } catch (Exception ex) {
                // ignore
            }
        }

        void highlightDelayed(View v, int color) {
            // The pressed colour stays visible for 300 ms before the view returns to the given
            // colour.
            v.postDelayed(new DelayedHighlightTask(v, color), 300L);
        }

        boolean isPressed() {
            return pressed;
        }

        /**
         * Uses the exact view bounds with no slop, unlike TouchBoundsListener.
         */
        boolean isInside(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            return 0 <= x && x <= v.getWidth()
                    &&
                    0 <= y && y <= v.getHeight();
        }
    }

    /**
     * The base marker is the cluster, whose window is redrawn for the highlight, and marker2 is
     * the single point whose click goes to the delegate.
     */
    class SingleMarkerTouchListener extends BalloonTouchListener {
        private final Marker marker2;

        public SingleMarkerTouchListener(Marker clusterMarker, Marker singleMarker) {
            super(clusterMarker);
            this.marker2 = singleMarker;
        }

        @Override
        boolean onPressDown(View v, MotionEvent event) {
            if (!isDetached()) {
                setHighlight(v, getResources().getColor(COLOR_SELECTED_RES_ID));
            }
            return true;
        }

        @Override
        boolean onPressUp(View v, MotionEvent event) {
            if (!isDetached() && isPressed()) {
                // Colour 0 is fully transparent, which removes the highlight after the delay.
                highlightDelayed(v, 0);
                if (isInside(v, event)) {
                    onMarkerInfoClick(marker2);
                }
            }
            return true;
        }

        @Override
        boolean onPressMove(View v, MotionEvent event) {
            if (!isDetached() && isPressed() && !isInside(v, event)) {
                setHighlight(v, 0);
            }
            return true;
        }
    }

    /**
     * Colour resource for the pressed highlight, resolved through getResources whenever a press
     * starts.
     */
    private static final int COLOR_SELECTED_RES_ID = R.color.blue_light;

    /**
     * Releasing inside the view fits the camera to every marker of the cluster, padded by twice
     * the marker height.
     */
    class ZoomClusterTouchListener extends BalloonTouchListener {
        private List<Marker> clusterMarkers;

        public ZoomClusterTouchListener(Marker clusterMarker, List<Marker> clusterMarkers) {
            super(clusterMarker);
            this.clusterMarkers = clusterMarkers;
        }

        @Override
        boolean onPressDown(View v, MotionEvent event) {
            if (!isDetached()) {
                setHighlight(v, getResources().getColor(COLOR_SELECTED_RES_ID));
            }
            return true;
        }

        @Override
        boolean onPressUp(View v, MotionEvent event) {
            if (!isDetached() && googleMap != null && isPressed()) {
                highlightDelayed(v, 0);
                if (isInside(v, event)) {
                    // приблизить
                    LatLngBounds.Builder b = new LatLngBounds.Builder();
                    for (Marker marker : clusterMarkers) {
                        b.include(marker.getPosition());
                    }
                    int dp = getMarkerHeight() * 2;
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(b.build(), dp);
                    googleMap.animateCamera(cameraUpdate);
                }
            }
            return true;
        }

        @Override
        boolean onPressMove(View v, MotionEvent event) {
            if (!v.isShown() && isPressed() && !isInside(v, event)) {
                setHighlight(v, 0);
            }
            return true;
        }
    }

    /**
     * Releasing inside the view passes the ids of every point in the cluster, found through
     * collectIds, to the delegate.
     */
    class MorePointsTouchListener extends BalloonTouchListener {
        public MorePointsTouchListener(Marker marker) {
            super(marker);
        }

        @Override
        boolean onPressDown(View v, MotionEvent event) {
            if (!isDetached()) {
                setHighlight(v, getResources().getColor(COLOR_SELECTED_RES_ID));
            }
            return true;
        }

        @Override
        boolean onPressUp(View v, MotionEvent event) {
            if (!isDetached() && isPressed()) {
                highlightDelayed(v, 0);

                if (isInside(v, event)) {
                    List<Long> atmIds = new ArrayList<Long>();
                    List<Long> officeIds = new ArrayList<Long>();
                    collectIds(marker.getMarkers(), atmIds, officeIds);
                    delegate.onGeoClusterClick(getActivity(), atmIds, officeIds);
                }
            }
            return true;
        }


        @Override
        boolean onPressMove(View v, MotionEvent event) {
            if (!v.isShown() && isPressed() && !isInside(v, event)) {
                setHighlight(v, 0);
            }
            return true;
        }
    }


    /**
     * Demonstrates customizing the info window and/or its contents.
     */
    class BalloonInfoAdapter implements GoogleMap.InfoWindowAdapter {

        private LayoutInflater inflater;

        /**
         * Returning null from getInfoWindow makes Maps draw its default frame and ask
         * getInfoContents for the inner view.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            // этот метод отключен для поддержки кластера
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The order matters: the view already registered with the wrapper is reused for its
            // marker, then clusters get a list view, and single points get a balloon.
            if(marker == null){
                return null;
            }else if (mapWrapper != null && marker.equals(mapWrapper.getMarker())) {
                return mapWrapper.getInfoWindow();
            }else if(marker.isCluster()){
                return buildClusterView(marker, marker.getMarkers());
            }else{
                return buildBalloonView(marker);
            }
        }

        /**
         * Lists up to hideItemMore points and then adds the action buttons. With the default of 3,
         * a cluster of 5 lists items 0 to 2 and adds actions at i = 3, while a cluster of 3 gets
         * no actions.
         */
        private View buildClusterView(Marker marker, List<Marker> changes) {

            LinearLayout view = (LinearLayout) inflateLayout(R.layout.custom_baloons_list);

            for (int i=0;i<changes.size();i++) {
                if (i >= mapOptions.hideItemMore) {
                    addClusterActions(marker, changes, view);
                    break;
                } else {
                    addClusterItem(marker, changes.get(i), view);
                }
            }

            view.setOnTouchListener(new TouchBoundsListener());

            // Registered after the loop, because building each item through buildBalloonView
            // clears the wrapper's marker.
            mapWrapper.setMarkerWithInfoWindow(marker, view);
            return view;
        }


        /**
         * Builds the item through getInfoContents for the child marker and inserts it at index 0,
         * so items appear in reverse marker order.
         */
        private void addClusterItem(Marker clusterMarker, Marker marker, LinearLayout parent) {
            View itemView = getInfoContents(marker);

            View.OnTouchListener l = new SingleMarkerTouchListener(clusterMarker, marker);
            setTouchListener(itemView, l);

            // сверху
            parent.addView(itemView,0);
        }

        /**
         * The "more" action appears only on tablets and when enabled. Both action views already
         * sit in the list layout and are only found by id and made visible.
         */
        private void addClusterActions(Marker clusterMarker, List<Marker> markers, LinearLayout parent) {
            if (mapOptions.showMoreOnCluster) {
                if(isTablet2()){
                    View.OnTouchListener l = new MorePointsTouchListener(clusterMarker);
                    View moreView = findAndBindTouch(parent, R.id.fl_morePoints, l);
                    TextView tvMorePoints = (TextView) moreView.findViewById(R.id.tv_morePoints);
                    // The label shows the total number of markers in the cluster, not only the
                    // hidden ones.
                    String textMorePoints = getString(R.string.pokazat_na_karte_x, markers.size());
                    tvMorePoints.setText(textMorePoints);
                }
            }

            if(mapOptions.showZoomOnCluster){
                View.OnTouchListener l = new ZoomClusterTouchListener(clusterMarker, markers);
                findAndBindTouch(parent, R.id.fl_zoomBalloon, l);
            }
        }

        private void setTouchListener(View view, View.OnTouchListener touchListener) {
            view.setVisibility(View.VISIBLE);
            view.setClickable(true);
            view.setOnTouchListener(touchListener);
        }

        private View findAndBindTouch(View parent, int id, View.OnTouchListener touchListener) {
            View view = parent.findViewById(id);
            setTouchListener(view, touchListener);
            return view;
        }

        /**
         * Returns null when the marker has no info or layout, and Maps then falls back to its
         * default content.
         */
        private View buildBalloonView(Marker marker) {
            View view = null;
            BalloonInfo balloonInfo = getBalloonInfo(marker);
            // A single balloon owns no wrapper view, so any cluster view registered earlier is
            // dropped.
            mapWrapper.setMarkerWithInfoWindow(null, null);
            if (balloonInfo != null && balloonInfo.layoutId != null) {
                view = inflateLayout(balloonInfo.layoutId);
                AQuery $ = new AQuery(view);
                $.id(R.id.text1).text(balloonInfo.address);
                $.id(R.id.text2).text(marker.getSnippet());
                if (balloonInfo.statusImageId != null) {
                    $.id(R.id.iv_status).image(balloonInfo.statusImageId.intValue()).visible();
                } else {
                    $.id(R.id.iv_status).invisible();
                }
            }
            return view;
        }


        private LayoutInflater getInflater(){
            if(inflater == null){
                inflater = LayoutInflater.from(getActivity());
            }
            return inflater;
        }


        /**
         * Inflated without a parent, because the view is handed to Maps rather than added to the
         * hierarchy.
         */
        private View inflateLayout(int layoutId) {
            return getInflater().inflate(layoutId, null);
        }
    }

    /**
     * The cast requires the host activity to be a BaseFragmentActivity.
     */
    private boolean isTablet2() {
        return ((BaseFragmentActivity)getActivity()).isTablet();
    }

    // ================ inner =======================

    class AddMarkerTask implements Runnable {
        private final MarkerOptions options;
        private final BalloonInfo balloonInfo;

        public AddMarkerTask(MarkerOptions options, BalloonInfo balloonInfo) {
            this.options = options;
            this.balloonInfo = balloonInfo;
        }

        @Override
        public void run() {
            // Queued tasks can run after the map is gone, and then they add nothing.
            if (googleMap != null) {
                // Registers the new marker in both lookups. A second point with the same id pair
                // replaces the earlier marker in markerByKey.
                final Marker marker = googleMap.addMarker(options);
                balloonInfoByMarker.put(marker, balloonInfo);
                markerByKey.put(new GeoPointKey(balloonInfo.atmId, balloonInfo.officeId), marker);
            }
        }
    }


    /**
     * These accessors return the arrays held in params directly.
     */
    public long[] getOfficeIds() {
        return params.officeIds;
    }


    public long[] getAtmIds() {
        return params.atmIds;
    }


    public String getFilter() {
        return params.filter;
    }

    /**
     * Only stores the filter. The loader picks it up the next time rebuildCursorLoader runs.
     */
    public void setFilter(String filter) {
        params.filter = filter;
    }

    public GeoPointRow getGeoPointRow() {
        return params.geoPointRow;
    }

    /**
     * Настройки отображения кластеров
     */
    public void setMapOptions(MapOptions options) {
        if (options == null) {
            this.mapOptions = new MapOptions();
        } else {
            this.mapOptions = options;
        }
    }


    /**
     * Cluster balloon settings: the zoom and "more" actions are shown, and at most 3 points are
     * listed before the actions take over.
     */
    public static class MapOptions {
        public boolean showZoomOnCluster = true;
        public boolean showMoreOnCluster = true;
        public int hideItemMore = 3;
    }

    private void reloadOnUiThread() {
        // Background callbacks land here, so the rebuild and the loader restart run on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadIfAdded();
            }
        });
    }

    private void reloadIfAdded() {
        // The fragment may have been detached between posting and running, so attachment is
        // checked again.
        if (isAdded()) {
            rebuildCursorLoader();
            restartLoader2();
        }
    }

    /**
     * Receives point and cluster clicks with their ids, and is told when each load starts and
     * finishes.
     */
    public static interface GeoPointsMapFragmentDelegate {

        void onGeoPointClick(Context context, Long atmId, Long officeId);

        void onGeoClusterClick(Context context, List<Long> atmIds, List<Long> officeIds);

        void onLoadStart(Activity activity);

        void onLoadFinish(Activity activity);

    }

    /**
     * The default ignores clicks and toggles the host activity's refresh animation around each
     * load, so the activity must be a BaseFragmentActivity.
     */
    public static class GeoPointsMapFragmentBehavior implements GeoPointsMapFragmentDelegate {

        @Override
        public void onGeoPointClick(Context context, Long atmId, Long officeId) {
        }

        @Override
        public void onGeoClusterClick(Context context, List<Long> atmIds, List<Long> officeIds) {
        }

        @Override
        public void onLoadStart(Activity activity) {
            // запускаем анимацию обновления
            BaseFragmentActivity bfa = (BaseFragmentActivity) activity;
            bfa.startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        }

        @Override
        public void onLoadFinish(Activity activity) {
            ((BaseFragmentActivity)activity).stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        }
    }
}
