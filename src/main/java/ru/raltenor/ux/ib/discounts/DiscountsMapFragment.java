/*
 * Shows discount company points as clustered, colour-coded markers on a Google map and keeps them
 * in step with the camera, a text filter and the user's selected cards. onCreate reads the filter
 * from JSON arguments. onCreateView sets up clustering and asks for the map, and onMapReady wires
 * the listeners and moves the camera. onResume rereads the selected cards, which restarts a cursor
 * loader, and each load result is handed to markerInfoVisibility. Camera moves and new data go
 * through a 600 ms debounced MapUpdateRunnable; when the view or filter has changed enough, it
 * starts a stoppable MarkerLoadRunnable that posts marker additions to the UI thread and can fit
 * the camera to the results once per filter.
 */
package ru.raltenor.ux.ib.discounts;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.provider.DiscountsProvider;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.location.LocationUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.ConfigurationChangeFragmentController;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.base.Selections;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.discounts.helper.DiscountClusterOptionsProvider;
import ru.raltenor.ux.ib.discounts.helper.DiscountMarkerInfo;
import ru.raltenor.ux.ib.discounts.helper.DiscountsInfoWindowAdapter;
import ru.raltenor.ux.ib.discounts.helper.MarkerInfoVisibilityHelper;

/**
 * Acts as its own cursor-loader callback, map-ready callback and receiver of selected-card
 * updates, so most of its state is shared between those callbacks.
 */
public class DiscountsMapFragment extends BaseDiscountMapFragment implements LoaderManager.LoaderCallbacks<Cursor>, OnMapReadyCallback,
        DiscountsTabletFragment.UpdateSelectedCards {
    /**
     * Bundle key under which newInstance stores the filter as JSON and loadFilterFromArguments
     * reads it back.
     */
    private static final String EXTRA_FILTER_ARGS = "extra_filter_args";
    private static final int LOADER_COMPANY_POINTS = 1;
    /**
     * Debounce delay in milliseconds, passed to postDelayed in scheduleMapUpdate.
     */
    private static final long TIMER_DELAY = 600;

    /**
     * Null until onMapReady runs; scheduleMapUpdate and the resume and pause hooks check for null
     * before using it.
     */
    private GoogleMap googleMap;
    /**
     * Built once; the null check in onCreateView keeps a recreated view from building it again or
     * asking for the map a second time.
     */
    private ClusteringSettings clusteringSettings;

    private FilterArgs filterArgs;

    /**
     * Shared with the cluster options provider and buildMarkerOptions, which use it to decide
     * between green and orange icons.
     */
    private SelectedCardsIds selectedCards = new SelectedCardsIds();
    /**
     * Holds the loaded marker infos together with the filter and bounds, and decides which of them
     * are visible.
     */
    private MarkerInfoVisibilityHelper markerInfoVisibility = new MarkerInfoVisibilityHelper();
    private ConfigurationChangeFragmentController configController = new ConfigurationChangeFragmentController(this);

    /**
     * A single instance, so that removeCallbacks in scheduleMapUpdate can cancel the update that
     * is still pending.
     */
    private MapUpdateRunnable mapUpdater = new MapUpdateRunnable();

    /**
     * Always throws, so instances have to come from the two-argument factory.
     */
    public static SupportMapFragment newInstance() {
        throw new RuntimeException("does not support");
    }

    /**
     * Returns a plain empty Fragment when Play Services are missing, so callers must not assume a
     * DiscountsMapFragment comes back. A null filter leaves the bundle without the key, and
     * filterArgs then stays null.
     */
    public static Fragment newInstance(Activity activity, FilterArgs filterArgs) {
        Fragment fragment;
        if (!checkGooglePlayServicesAvailable(activity)) {
            fragment = new Fragment();
        } else {
            final DiscountsMapFragment discountsMapFragment = new DiscountsMapFragment();
            fragment = discountsMapFragment;
            final Bundle bundle = new Bundle();
            // Uses the same Gson setup as loadFilterFromArguments, so the JSON written here parses
            // back into an equal FilterArgs.
            final Gson gson = ParserUtils.newGson();

            if (filterArgs != null) {
                bundle.putString(EXTRA_FILTER_ARGS, gson.toJson(filterArgs));
            }

            discountsMapFragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Tells the controller to recreate the view on configuration changes;
        // onConfigurationChanged forwards those changes to it.
        configController.setHasRecreateViewOnConfigurationChange(true);
        // Runs before any view or loader exists, so the first query and the first map update
        // already see the filter.
        loadFilterFromArguments();
    }

    /**
     * Load filter from arguments to this fragment
     */
    private void loadFilterFromArguments() {
        if (getArguments() != null && getArguments().containsKey(EXTRA_FILTER_ARGS)) {
            final Gson       gson = ParserUtils.newGson();
            final String     json = getArguments().getString(EXTRA_FILTER_ARGS);
            final FilterArgs args = gson.fromJson(json, FilterArgs.class);

            // applyFilter stores the filter both here and in markerInfoVisibility; the two must
            // stay the same object.
            applyFilter(args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The progress bar is switched off here and switched on again by onCreateLoader when the
        // point loader starts.
        stopProgress(RefreshAnimation.AnimationType.PROGRESS_BAR);
        if (clusteringSettings == null) {
            initClustering();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Forces the activity to rebuild its options menu, so menu_discounts_map gets inflated for
        // the new view.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_discounts_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Cluster icons come from DiscountClusterOptionsProvider, which shares selectedCards. Markers
     * are added dynamically and clustered with size 20. The map request at the end calls
     * onMapReady on this fragment.
     */
    private void initClustering() {
        clusteringSettings = new ClusteringSettings();
        clusteringSettings.clusterOptionsProvider(new DiscountClusterOptionsProvider(getBmpHelper(), selectedCards));
        clusteringSettings.addMarkersDynamically(true);
        clusteringSettings.clusterSize(20);

        getExtendedMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before the camera moves, because the camera-change listener calls
        // scheduleMapUpdate, which does nothing while googleMap is null.
        this.googleMap = googleMap;

        googleMap.setBuildingsEnabled(false);
        googleMap.setClustering(clusteringSettings);
        googleMap.setOnInfoWindowClickListener(new InfoWindowClickListener());
        googleMap.setInfoWindowAdapter(new DiscountsInfoWindowAdapter(this));
        googleMap.setOnCameraChangeListener(new CameraChangeListener());

        // This animation fires the first camera change, and that change schedules the first marker
        // update.
        moveCameraToLocation();
    }

    private void moveCameraToLocation() {
        // Falls back to fixed coordinates when LocationUtils returns null; both cases use zoom
        // level 13.
        final Location location = LocationUtils.getLocation(getActivity());
        final LatLng latLng;
        if (location != null) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
        } else {
            // we will move at MOSCOW
            latLng = new LatLng(55.7472882, 37.628604);
        }
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
    }

    // LifeCycle

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configController.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();

        // With location permission and a ready map, the my-location layer is turned on. The
        // selected cards are always reread, and that reread also restarts the point loader.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        && googleMap != null) {
            googleMap.setMyLocationEnabled(true);
        }
        updateSelectedCards();
    }

    /**
     * Switches off the my-location layer under the same permission and map checks that onResume
     * uses to switch it on.
     */
    @Override
    public void onPause() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        && googleMap != null) {
            googleMap.setMyLocationEnabled(false);
        }

        super.onPause();
    }

    // Data

    @Override
    public void updateSelectedCards() {
        // Both callbacks restart the loader, so marker data and colours are reloaded whether or
        // not the set of selected cards changed.
        selectedCards.readAsync(getActivity(), new SelectedCardsIds.ReadAsyncCallback() {
            @Override
            public void backgroundActionWhenEquals() {
                restartLoader4();
            }

            @Override
            public void backgroundActionWhenNotEquals() {
                restartLoader4();
            }
        });
    }

    /**
     * The callbacks may come from a background thread, so the restart is posted to the UI thread.
     * The isAdded check skips it if the fragment was removed in the meantime.
     */
    private void restartLoader4() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    // restartLoader rather than initLoader makes createCursorLoader build a fresh
                    // query with the current filter each time.
                    getLoaderManager().restartLoader(LOADER_COMPANY_POINTS, Bundle.EMPTY, DiscountsMapFragment.this);
                }
            }
        });
    }

    /**
     * Load ALL collect point id from marker info data
     *
     * @param markers to parsing, can be child marker
     */
    private ArrayList<Long> collectCompanyPointIds(List<? extends Marker> markers) {
        final Collection<Long> companyPointIds = new HashSet<Long>();
        for (int i = 0; i < markers.size(); i++) {
            final Marker marker = markers.get(i);

            if (marker.isCluster()) {
                final List<Marker> childrensOfCluster = marker.getMarkers();
                companyPointIds.addAll(collectCompanyPointIds(childrensOfCluster));
            } else {
                // The data is the DiscountMarkerInfo that MarkerAddRunnable attached when it added
                // the marker.
                final DiscountMarkerInfo discountMarkerInfo = marker.getData();
                companyPointIds.add(discountMarkerInfo.companyPointId);
            }
        }

        final ArrayList<Long> result = new ArrayList<Long>();
        result.addAll(companyPointIds);

        return result;
    }

    /**
     * Load ALL company ids from marker info data
     *
     * @param markers to parsing, can be child marker
     */
    private ArrayList<Long> collectCompanyIds(List<? extends Marker> markers) {
        final HashSet<Long> companyIds = new HashSet<Long>();
        for (int i = 0; i < markers.size(); i++) {
            final Marker marker = markers.get(i);

            if (marker.isCluster()) {
                final List<Marker> childrensOfCluster = marker.getMarkers();
                companyIds.addAll(collectCompanyIds(childrensOfCluster));
            } else {
                final DiscountMarkerInfo discountMarkerInfo = marker.getData();
                companyIds.add(discountMarkerInfo.companyId);
            }
        }

        final ArrayList<Long> result = new ArrayList<Long>();
        result.addAll(companyIds);

        return result;
    }


    // Utils

    public static void detailsDiscountByMarker(DiscountsMapFragment fragment, Marker marker) {
        if (marker.isCluster()) {
            zoomToCluster(fragment, marker);
        } else {
            final DiscountMarkerInfo discountMarkerInfo = marker.getData();
            if (fragment.isTablet()) {
                final long[] companyPointIds = {discountMarkerInfo.companyPointId};
                final long[] companyIds = {discountMarkerInfo.companyId};
                final String companyName = marker.getTitle();
                DiscountsTabletFragment.showInfoInList(fragment.getActivity(), companyIds, companyPointIds, companyName);
            } else {
                final DiscountsDetailFragment.Params params = new DiscountsDetailFragment.Params();
                params.companyPointId = discountMarkerInfo.companyPointId;
                params.companyId = discountMarkerInfo.companyId;
                // Limits the detail screen to the tapped point and not every point of the company.
                params.showAllPoints = false;

                // The kind of activity hosting the map decides which detail activity is started.
                if (fragment.getActivity() instanceof SessionBaseFragmentActivity) {
                    DiscountsDetailMenuActivity.start(fragment.getActivity(), params);
                } else {
                    DiscountsDetailDashboardActivity.start(fragment.getActivity(), params);
                }
            }
        }
    }

    /**
     * On tablets the list shows every company and point in the cluster, with no company name. On
     * phones the camera fits all children of the cluster, with 100 pixels of padding.
     */
    private static void zoomToCluster(DiscountsMapFragment fragment, Marker marker) {
        if (fragment.isTablet()) {
            final ArrayList<Long> companyIds = fragment.collectCompanyIds(marker.getMarkers());
            final ArrayList<Long> companyPointIds = fragment.collectCompanyPointIds(marker.getMarkers());

            final long[] cIds = ArrayUtils.convertToArray(companyIds);
            final long[] cpIds = ArrayUtils.convertToArray(companyPointIds);

            DiscountsTabletFragment.showInfoInList(fragment.getActivity(), cIds, cpIds, null);
        } else {
            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(fragment.boundsOfMarkers(marker.getMarkers()), 100);
            fragment.googleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Needs at least one marker, because LatLngBounds.Builder.build throws IllegalStateException
     * when no point was included.
     */
    private LatLngBounds boundsOfMarkers(List<? extends Marker> markers) {
        final LatLngBounds.Builder latLngBuilder = LatLngBounds.builder();
        for (int i = 0; i < markers.size(); i++) {
            latLngBuilder.include(markers.get(i).getPosition());
        }

        return latLngBuilder.build();
    }

    /**
     * Does nothing unless the host is a BaseFragmentActivity; startProgress below follows the same
     * rule.
     */
    private void stopProgress(RefreshAnimation.AnimationType animationType) {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).stopRefreshAnimation(animationType);
        }
    }

    private void startProgress(RefreshAnimation.AnimationType animationType) {
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).startRefreshAnimation(animationType);
        }
    }

    public boolean isTablet() {
        return BaseFragment.isTablet(getActivity());
    }

    // Loaders

    @Override
    public Loader<Cursor> onCreateLoader(int tagId, Bundle bundle) {
        // Only the company-points loader exists; starting it shows the progress bar that
        // onLoadFinished or onLoaderReset hide again.
        switch (tagId) {
            case LOADER_COMPANY_POINTS:
                startProgress(RefreshAnimation.AnimationType.PROGRESS_BAR);
                return createCursorLoader();
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
    }

    private CursorLoader createCursorLoader() {
        final Selections selections = buildSelections();
        final String selection = selections.getSelection();
        final String[] selectionArgs = selections.getSelectionsArgs();
        final Uri uri = DiscountsProvider.CompanyPointWithCategoryView.URI_CONTENT;
        // A null projection returns every column of the view, and a null sort order leaves row
        // order to the provider.
        return new CursorLoader(getActivity(), uri, null, selection, selectionArgs, null);
    }

    /**
     * On phones with non-empty filter text, the text is lowercased and split into words, giving
     * (name match) OR (address match) over the normalized columns. In every other case the
     * selection stays empty and all points load. For example, "Cafe" becomes "cafe" and is matched
     * against both columns.
     */
    private Selections buildSelections() {
        final Selections selections = new Selections();

        // На планшете фильтр не используется
        if (!isTablet() && filterArgs != null && !TextUtils.isEmpty(filterArgs.filterText)) {
            String filter = filterArgs.filterText.toLowerCase();
            String[] filters = Selections.normalizeStringAsArray(filter);
            // If normalizing leaves no words, no condition is added and every point is loaded.
            if (filters.length == 0) {
                // do nothing
            } else {
                selections.oBracket();
                final String fieldName = "cpwc_company_normalized_name";
                selections.fullLike(fieldName, filters);
                selections.cBracket();

                selections.or();

                selections.oBracket();
                final String fieldsName = "cpwc_company_point_normalized_address";
                selections.fullLike(fieldsName, filters);
                selections.cBracket();
            }
        }

        return selections;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case LOADER_COMPANY_POINTS:
                // Markers are applied before the progress bar stops, so the spinner stays up while
                // the infos are being mapped.
                applyMarkers(cursor);
                stopProgress(RefreshAnimation.AnimationType.PROGRESS_BAR);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + cursorLoader.getId());
        }
    }

    /**
     * Only replaces the data and schedules an update; the map itself changes when
     * MapUpdateRunnable decides it must.
     */
    private void applyMarkers(Cursor cursor) {
        markerInfoVisibility.setMarkerInfoList(mapMarkerInfos(cursor));
        scheduleMapUpdate();
    }

    private List<DiscountMarkerInfo> mapMarkerInfos(Cursor cursor) {
        final Class<DiscountMarkerInfo> markerInfoClass = DiscountMarkerInfo.class;

        // Wraps the default mapping and records the cursor row of each item in cursorPosition.
        final ParserUtils.Mapper<DiscountMarkerInfo> mapper = new ParserUtils.Mapper<DiscountMarkerInfo>() {
            @Override
            public DiscountMarkerInfo map(Cursor cursor, Class<? extends DiscountMarkerInfo> clz, List<ParserUtils.FieldsFromClass> fieldsFromClasses) {
                DiscountMarkerInfo result = (DiscountMarkerInfo) DEFAULT_MAPPER.map(cursor, clz, fieldsFromClasses);
                result.cursorPosition = cursor.getPosition();

                return result;
            }
        };

        return ParserUtils.mapCursorToArrayList(cursor, markerInfoClass, mapper);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // The old cursor is no longer valid, so any marker action still adding items from it is
        // stopped.
        stopProgress(RefreshAnimation.AnimationType.PROGRESS_BAR);
        stopAction();
    }

    // ================== ACTIONS! ====================

    private void applyFilter(FilterArgs filterArgs) {
        this.filterArgs = filterArgs;
        markerInfoVisibility.setFilterArgs(filterArgs);
    }

    /**
     * Stops any earlier load first, so two runs never add markers at the same time. With no data
     * the map is cleared. Otherwise the ids already on the map, clusters included, are passed on
     * so those markers are not added twice, unless the helper asks for a full clear.
     */
    private void reloadMarkers(LatLngBounds latLngBounds) {
        stopAction();
        if (!markerInfoVisibility.hasMarkerInfoData()) {
            googleMap.clear();
            System.gc();
            Logger.i("DiscountMapFramgent2", "googleMap.clear()");
        } else {
            markerInfoVisibility.setLatLngBounds(latLngBounds);
            // Reads the map's current markers; after a clear this list is dropped, as the comment
            // below explains.
            ArrayList<Long> companyPointIdsFromMarkers = collectCompanyPointIds(googleMap.getMarkers());
            if (markerInfoVisibility.needToClearMap(companyPointIdsFromMarkers)) {
                googleMap.clear();
                Logger.i("DiscountMapFramgent2", "needToClear googleMap.clear()");
                System.gc();
                // map is empty now, so no marker has to be skipped
                companyPointIdsFromMarkers = null;
            }
            runStoppableAction(new MarkerLoadRunnable(companyPointIdsFromMarkers));
        }
    }

    // Filter result
    class MarkerLoadRunnable extends StoppableRunnable {

        /**
         * Holds company point ids already on the map; null means no marker is skipped.
         */
        private final ArrayList<Long> excludedCompanyIds;

        public MarkerLoadRunnable(ArrayList<Long> companyPointIdsFromMarkers) {
            excludedCompanyIds = companyPointIdsFromMarkers;
        }

        @Override
        public void action() {
            // The stop flag is checked before every marker, so a newer reload or a loader reset
            // can end this pass early. Each add is posted to the UI thread.
            if (markerInfoVisibility.hasVisibleMarkers()) {
                for (int i = 0; i < markerInfoVisibility.getVisibleMarkers().size(); i++) {
                    if (isStopped()) {
                        return;
                    }

                    final DiscountMarkerInfo markerInfo = markerInfoVisibility.getVisibleMarkers().get(i);
                    if (!isExcluded(markerInfo)) {
                        addMarker(markerInfo);
                    }
                }
            }

            // Fits the camera at most once per filter object: tryStartAnimation succeeds only
            // while that filter is not yet marked animated, and it then marks it.
            if (tryStartAnimation()) {
                markFinished();
            }
        }

        /**
         * Builds bounds from the user's location, when allowed, and up to 20 may-visible markers.
         * It zooms to the first marker when there is one marker or fewer than two points in total,
         * and otherwise fits the bounds padded by twice the pin height. For example, three markers
         * and no location give a count of 3 and a bounds fit.
         */
        private void markFinished() {

            final LatLngBounds.Builder builder = new LatLngBounds.Builder();

            final Location location = LocationUtils.getLocation(getActivity());
            int countBuildPoints = 0;

            final List<DiscountMarkerInfo> mayVisibleMarkers = markerInfoVisibility.getMayVisibleMarkers();

            if (shouldIncludeLocation(location, mayVisibleMarkers)) {
                builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                countBuildPoints++;
            }
            countBuildPoints += includeMarkerPoints(mayVisibleMarkers, builder);

            // Skipped if the action was stopped while the bounds were built, so a newer reload
            // keeps control of the camera.
            if (!isStopped()) {
                final CameraUpdate cameraUpdate;

                if (shouldZoomToSingle(mayVisibleMarkers, countBuildPoints)) {
                    final DiscountMarkerInfo discountMarkerInfo = mayVisibleMarkers.get(0);
                    cameraUpdate = CameraUpdateFactory.newLatLngZoom(discountMarkerInfo.getLatLng(), 13.0f);
                } else {
                    final LatLngBounds bounds    = builder.build();
                    final int          boundPadd = getBmpHelper().getPinHeight() * 2;
                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, boundPadd);
                }

                moveCamera(cameraUpdate);
            }
        }

        /**
         * The location is used only when it is known, there is not exactly one marker, and the
         * filter is null or has text. A filter with empty text leaves it out, so the camera fits
         * the markers alone.
         */
        private boolean shouldIncludeLocation(Location location, List<DiscountMarkerInfo> mayVisibleMarkers) {
            return location != null && mayVisibleMarkers.size() != 1 && (filterArgs == null || !TextUtils.isEmpty(filterArgs.filterText));
        }

        /**
         * Camera calls on the map have to run on the main thread, hence the post.
         */
        private void moveCamera(final CameraUpdate cameraUpdate) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    googleMap.animateCamera(cameraUpdate);
                }
            });
        }

        /**
         * For example, one marker with no location gives a count of 1 and a zoom on it. Two
         * markers give a count of at least 2, so the bounds are fitted instead.
         */
        private boolean shouldZoomToSingle(List<DiscountMarkerInfo> markers, int countBuildPoints) {
            return markers != null && markers.size() != 0
                    && (markers.size() == 1 || countBuildPoints < 2);
        }

        /**
         * Above 20 markers, the list passed in is sorted nearest-first and only the first 20 are
         * included, so 50 markers give the 20 nearest. Lists of 20 or fewer are used whole and
         * left unsorted.
         */
        private int includeMarkerPoints(List<DiscountMarkerInfo> markers, LatLngBounds.Builder builder) {
            if (markers == null) return 0;

            if (markers.size() > 20) {
                // sorting
                Collections.sort(markers, new DistanceComparator());
            }

            int countBuildPoints = 0;
            for (int i = 0; i < markers.size() && i < 20; i++) {
                builder.include(markers.get(i).getLatLng());
                countBuildPoints++;
            }

            return countBuildPoints;
        }

        private boolean isExcluded(DiscountMarkerInfo markerInfo) {
            if (excludedCompanyIds == null) return false;

            return excludedCompanyIds.contains(markerInfo.companyPointId);
        }

        /**
         * The options are built on the calling thread; only the addMarker call runs on the UI
         * thread.
         */
        private void addMarker(DiscountMarkerInfo markerInfo) {
            MarkerOptions markerOption = buildMarkerOptions(markerInfo);

            runOnUiThread(new MarkerAddRunnable(markerOption, markerInfo));
        }

        private MarkerOptions buildMarkerOptions(DiscountMarkerInfo markerInfo) {
            final MarkerOptions markerOptions = new MarkerOptions();

            // The pin's tip sits 30% across the bottom edge of the icon, and the info window hangs
            // from near its top.
            markerOptions.anchor(0.3f, 1.0f);
            markerOptions.infoWindowAnchor(0.3f, 0.05f);
            markerOptions.position(new LatLng(markerInfo.latitude, markerInfo.longitude));
            markerOptions.title(markerInfo.title);

            // Markers that match a selected card get the green icon and all others the orange one.
            // This is why updateSelectedCards reloads the points.
            if (markerInfo.isMarkerWithMyCard(selectedCards)) {
                markerOptions.icon(getBmpHelper().getGreen());
            } else {
                markerOptions.icon(getBmpHelper().getOrange());
            }

            markerOptions.visible(true);

            return markerOptions;
        }
    }

    /**
     * Adds the marker and attaches its info as data, which the id collectors, the detail opener
     * and showBalloonOfCompanyPoint read back later.
     */
    class MarkerAddRunnable implements Runnable {
        private MarkerOptions options;
        private DiscountMarkerInfo markerInfo;

        private MarkerAddRunnable(MarkerOptions markerOption, DiscountMarkerInfo markerInfo) {
            options = markerOption;
            this.markerInfo = markerInfo;
        }

        @Override
        public void run() {
            Marker marker = googleMap.addMarker(options);
            marker.setData(markerInfo);
        }
    }

    // =============== END ACTIONS ===================

    // Listeners

    class CameraChangeListener implements GoogleMap.OnCameraChangeListener {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // Every camera change resets the debounce timer, so one update runs only after the
            // camera has been still for TIMER_DELAY.
            scheduleMapUpdate();
        }
    }

    class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
        /**
         * Tapping an info window leads to the details of that marker, or, for a cluster, to its
         * list or zoom.
         */
        @Override
        public void onInfoWindowClick(Marker marker) {
            // its work with data!
            detailsDiscountByMarker(DiscountsMapFragment.this, marker);
        }
    }

    /**
     * Applies the new filter and schedules an update. MapUpdateRunnable then compares it with the
     * copy it kept from its last run and reloads if they differ.
     */
    public void goneOtherItems(FilterArgs filterArgs) {
        applyFilter(filterArgs);
        scheduleMapUpdate();
    }

    /**
     * Does nothing for a null id or when no marker may be visible. Otherwise it uses the first map
     * marker whose point id matches, shows its window only if that marker is visible, and stops at
     * that match either way.
     */
    public void showBalloonOfCompanyPoint(Long companyPointId) {
        if (companyPointId == null) return;
        if (!markerInfoVisibility.hasMayVisibleMarkers()) return;
        // если ничего не найдём ничего делать не будем нечего
        final List<Marker> markers = googleMap.getMarkers();
        for (Marker marker : markers) {
            final DiscountMarkerInfo info = marker.getData();
            if (companyPointId.equals(info.companyPointId)) {
                if (marker.isVisible()) {
                    runOnUiThread(new ShowInfoWindowRunnable(marker));
                }
                return;
            }
        }
    }

    class ShowInfoWindowRunnable implements Runnable {
        private final Marker marker;

        public ShowInfoWindowRunnable(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void run() {
            // The fragment may have been detached by the time this posted task runs, so the map is
            // touched only while it is still added.
            if (getActivity() != null && isAdded() && !isDetached()) {
                final LatLng position = marker.getPosition();
                final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(position);
                googleMap.animateCamera(cameraUpdate);
                marker.showInfoWindow();
            }
        }
    }

    // MAP UPDATER

    class MapUpdateRunnable implements Runnable {
        // last
        private LatLngBounds lastBounds;
        private float        lastZoom = -2;
        private FilterArgs lastFilter;
        // target
        private LatLngBounds targetBounds;
        private float        targetZoom;
        private FilterArgs targetFilter;

        public float getLastZoom() {
            return lastZoom;
        }

        public LatLngBounds getLastBounds() {
            return lastBounds;
        }

        public void setLastBounds(LatLngBounds lastBounds) {
            this.lastBounds = lastBounds;
        }

        public void setLastZoom(float lastZoom) {
            this.lastZoom = lastZoom;
        }

        /**
         * Stores a copy, so later changes to the shared filterArgs object are compared against the
         * earlier state and not against themselves.
         */
        public void setLastFilter(FilterArgs lastFilterArgs) {
            if (lastFilterArgs == null) {
                this.lastFilter = null;
            } else {
                this.lastFilter = new FilterArgs(lastFilterArgs);
            }
        }

        public FilterArgs getLastFilter() {
            return lastFilter;
        }

        @Override
        public void run() {
            // The reload is skipped only when the last expanded bounds contain the target view,
            // the zoom moved by less than 1.5 levels, and the filter is equal. For example, going
            // from zoom 13 to 14 inside the old area is skipped, while going to 15 reloads.
            if (!(boundsContained(getLastBounds(), targetBounds)
                         && zoomsClose(getLastZoom(), targetZoom)
                         && filtersEqual(getLastFilter(), targetFilter))) {
                // Without data the last state is left unchanged, so the first run after the loader
                // delivers still reloads.
                if (markerInfoVisibility.hasMarkerInfoData()) {
                    setLastZoom(targetZoom);
                    // The expanded bounds, not the visible ones, become lastBounds, so small pans
                    // that stay inside them cause no reload.
                    LatLngBounds pBounds = expandBounds(targetBounds);
                    setLastBounds(pBounds);
                    setLastFilter(targetFilter);

                    reloadMarkers(pBounds);
                }
            }
        }

        /**
         * Two nulls count as equal; otherwise the check relies on FilterArgs.equals.
         */
        private boolean filtersEqual(FilterArgs first, FilterArgs second) {
            if (first == null && second == null) {
                return true;
            }

            if (first == null || second == null) {
                return false;
            }

            return first.equals(second);
        }

        public void setLatLngBounds(LatLngBounds bounds, float zoom, FilterArgs filterArgs) {
            this.targetBounds = bounds;
            this.targetZoom = zoom;
            this.targetFilter = filterArgs;
        }

        /**
         * two zoom level difference oposite value
         *
         * @param lastZoom - last zoom
         * @param zoom     - new request zoom
         * @return true if zoom not very far away
         */
        private boolean zoomsClose(float lastZoom, float zoom) {
            // The comparison is strict, so a difference of exactly 1.5 levels counts as far.
            return Math.abs(lastZoom - zoom) < 1.5;
        }

        /**
         * Both corners of the new view must lie inside the old bounds; any null bounds count as
         * not contained.
         */
        private boolean boundsContained(LatLngBounds llb1, LatLngBounds llb2) {
            return llb1 != null
                           && llb2 != null
                           && llb1.contains(llb2.northeast)
                           && llb1.contains(llb2.southwest);
        }
    }

    /**
     * Debounces camera moves and filter changes. Each call replaces the pending update, and only
     * the last one within TIMER_DELAY (600 ms) runs. Nothing is scheduled until googleMap is set;
     * the camera move in onMapReady schedules the update then.
     */
    private void scheduleMapUpdate() {
        if (googleMap == null) {
            return;
        }
        // The zoom and visible region are read now, when the update is scheduled, and not when it
        // later runs.
        float zoom = googleMap.getCameraPosition().zoom;
        LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

        // The pending run is cancelled before the target changes, so only the newest target is
        // ever processed.
        getHandler().removeCallbacks(mapUpdater);

        mapUpdater.setLatLngBounds(latLngBounds, zoom, filterArgs);
        getHandler().postDelayed(mapUpdater, TIMER_DELAY);
    }

    private boolean tryStartAnimation() {
        boolean result = false;
        if (markerInfoVisibility.hasMayVisibleMarkers()
                && !isAnimated()) {
            markAnimated();
            result = true;
        }

        return result;
    }

    /**
     * A null filter counts as already animated, so without a filter the camera is never fitted to
     * the markers automatically.
     */
    private boolean isAnimated() {
        return filterArgs == null ? true : filterArgs.isAnimated();
    }

    private void markAnimated() {
        if (filterArgs != null) {
            filterArgs.setAnimated();
        }
    }

    /**
     * comparator for sorting markers by distance
     */
    class DistanceComparator implements Comparator<DiscountMarkerInfo> {
        Location location = LocationUtils.getLocation(getActivity());
        /**
         * A single reused result array; distanceBetween writes the distance in metres into its
         * first slot.
         */
        private float[] distances = new float[1];

        @Override
        public int compare(DiscountMarkerInfo leftDiscountMarkerInfo,
                DiscountMarkerInfo rightDiscountMarkerInfo) {
            if (location == null)
                return 0;

            final double latitude = location.getLatitude();
            final double longitude = location.getLongitude();

            Float lDistance = distanceTo(leftDiscountMarkerInfo, latitude, longitude);
            Float rDistance = distanceTo(rightDiscountMarkerInfo, latitude, longitude);

            return lDistance.compareTo(rDistance);
        }

        private Float distanceTo(DiscountMarkerInfo marker, double latitude, double longitude) {
            final double rhsLatitude = marker.latitude;
            final double rhsLongitude = marker.longitude;

            Location.distanceBetween(latitude, longitude, rhsLatitude, rhsLongitude, distances);
            return distances[0];
        }
    }

    /**
     * Maps the visible corners to screen pixels, takes the larger x and y as the view size, and
     * goes one view size further on every side, giving an area three views wide and high. For
     * example, a 1080x1920 view gives the points (-1080,-1920) and (2160,3840).
     */
    private LatLngBounds expandBounds(LatLngBounds visibleBounds) {
        final LatLng visibleLatLngSouthwest = visibleBounds.southwest;
        final LatLng visibleLatLngNortheast = visibleBounds.northeast;

        final Projection projection = googleMap.getProjection();
        final Point visibleSouthwest = projection.toScreenLocation(visibleLatLngSouthwest);
        final Point visibleNortheast = projection.toScreenLocation(visibleLatLngNortheast);

        final int maxX = Math.max(visibleSouthwest.x, visibleNortheast.x);
        final int maxY = Math.max(visibleSouthwest.y, visibleNortheast.y);

        // These are the top-left and bottom-right screen points of the enlarged area, converted
        // back to map coordinates below.
        final Point unVisibleNortheast = new Point(-maxX, -maxY);
        final Point unVisibleSoutheast = new Point(maxX * 2, maxY * 2);

        LatLng unVisibleLatLngNortheast = projection.fromScreenLocation(unVisibleNortheast);
        LatLng unVisibleLatLngSouthwest = projection.fromScreenLocation(unVisibleSoutheast);

        // check
        final double maxLatitude = Math.max(visibleLatLngSouthwest.latitude, visibleLatLngNortheast.latitude);
        final double minLatitude = Math.min(visibleLatLngSouthwest.latitude, visibleLatLngNortheast.latitude);
        double dLatitude = maxLatitude - minLatitude;

        // If one more visible span north would pass 90 degrees, the north edge is set to 89 and
        // the south edge stays at the visible one. For example, a view from 60 to 80 has a span of
        // 20, and 80 + 20 = 100 is over the limit.
        if (maxLatitude + dLatitude > 90) {
            unVisibleLatLngNortheast = new LatLng(89, visibleLatLngNortheast.longitude);
            unVisibleLatLngSouthwest = visibleLatLngSouthwest;
        }

        // The mirror check for the south pole, with -89 as the south edge and the visible north
        // edge kept.
        if (minLatitude - dLatitude < -90) {
            unVisibleLatLngSouthwest = new LatLng(-89, unVisibleLatLngSouthwest.longitude);
            unVisibleLatLngNortheast = visibleLatLngNortheast;
        }

        // The builder returns the smallest bounds that hold both points, whichever corners they
        // name.
        final LatLngBounds.Builder resultBuilder = LatLngBounds.builder();
        resultBuilder.include(unVisibleLatLngSouthwest);

        resultBuilder.include(unVisibleLatLngNortheast);

        return resultBuilder.build();
    }
}
