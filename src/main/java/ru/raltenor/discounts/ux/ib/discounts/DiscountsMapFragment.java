/*
 * Shows discount company points as clustered markers on a map-extensions GoogleMap, either as a
 * full-screen phone screen or inside a tablet layout. A CursorLoader queries the company-point
 * view, filtered by the FilterArgs search text. The rows become DiscountMarkerInfo objects held by
 * MarkerInfoVisibilityHelper. Camera moves and filter changes post a delayed
 * MarkersReloadRunnable, which skips small moves and otherwise starts a stoppable
 * ShowMarkersAction that adds only the markers not already on the map. Tapping an info window
 * opens details for a single point, or for a cluster lists its points on tablets and zooms to it
 * on phones.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.androidmapsextensions.ClusterOptionsProvider;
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
import com.google.android.gms.maps.model.LatLngBounds.Builder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.raltenor.discounts.RaltenorDiscounts;
import ru.raltenor.discounts.R;
import ru.raltenor.discounts.provider.DiscountsProvider;
import ru.raltenor.discounts.ui.widget.CompatibilityBridgeWithRefresh;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.discounts.utils.location.LocationUtils;
import ru.raltenor.discounts.ux.base.BaseFragment;
import ru.raltenor.discounts.ux.base.BaseFragmentActivity;
import ru.raltenor.discounts.ux.base.ConfigurationChangeFragmentController;
import ru.raltenor.discounts.ux.base.RefreshAnimation.AnimationType;
import ru.raltenor.utils.Selections;
import ru.raltenor.discounts.ux.ib.discounts.helper.DiscountClusterOptionsProvider;
import ru.raltenor.discounts.ux.ib.discounts.helper.DiscountMarkerInfo;
import ru.raltenor.discounts.ux.ib.discounts.helper.DiscountsInfoWindowAdapter;
import ru.raltenor.discounts.ux.ib.discounts.helper.MarkerInfoVisibilityHelper;

/**
 * Implements the loader callbacks for the company-point cursor, the tablet fragment's
 * selected-cards refresh hook and the map-ready callback that wires all map listeners.
 */
public class DiscountsMapFragment extends BaseDiscountMapFragment implements LoaderManager.LoaderCallbacks<Cursor>,
    DiscountsTabletFragment.UpdateSelectedCards, OnMapReadyCallback {

  /**
   * Bundle key under which newInstance stores the FilterArgs as a Gson JSON string;
   * readFilterArgsFromArguments reads the same key back in onCreate.
   */
  public static final String EXTRA_FILTER_ARGS = "extra_filter_args";

  /**
   * The only loader id this fragment handles; onCreateLoader and onLoadFinished throw
   * UnsupportedOperationException for any other id.
   */
  public static final int LOADER_COMPANY_POINTS = 1;

  /**
   * Debounce delay for scheduleReload: each new request within 600 ms cancels the pending reload,
   * so a burst of camera changes causes only one marker update.
   */
  public static final long TIMER_DELAY = 600; // ms
  /**
   * Shared with DiscountClusterOptionsProvider and createMarkerOptions, so the user's selected
   * cards decide both cluster icons and green versus orange pins.
   */
  public SelectedCardsIds selectedCardsIds = new SelectedCardsIds();
  /**
   * Null until onMapReady; scheduleReload returns early while it is null, but several other
   * methods here dereference it without a check.
   */
  public GoogleMap googleMap;
  public FilterArgs filterArgs;

  /**
   * Holds the loaded marker list together with the current bounds and filter, and answers which
   * markers are visible or may be visible.
   */
  public MarkerInfoVisibilityHelper markerInfoVisibilityHelper = new MarkerInfoVisibilityHelper();
  /**
   * Created once in initClustering; onCreateView skips that call when the settings already exist.
   */
  public ClusteringSettings clusteringSettings;

  public ConfigurationChangeFragmentController configurationController =
      new ConfigurationChangeFragmentController(this);
  /**
   * A single reusable instance, so scheduleReload can cancel its pending post with removeCallbacks
   * before posting it again.
   */
  public MarkersReloadRunnable markersReloader = new MarkersReloadRunnable();

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Passes the change to the controller, which was told in onCreate to recreate the view on
    // configuration change.
    configurationController.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    configurationController.setHasRecreateViewOnConfigurationChange(true);
    // Restores the FilterArgs serialized by newInstance before any loader or reload reads
    // filterArgs.
    readFilterArgsFromArguments();
  }

  /**
   * Always throws; callers must use the two-argument factory, which checks Google Play services
   * first.
   */
  public static SupportMapFragment newInstance() {
    throw new RuntimeException("does not support");
  }

  /**
   * Factory method for creation of new instance.
   * @param activity {@link Activity} to inspect.
   * @param filterArgs {@link FilterArgs} to filter company points.
   * @return Instance of {@link DiscountsMapFragment} or {@link Fragment} stub.
   */
  public static Fragment newInstance(Activity activity, FilterArgs filterArgs) {
    // Without Play services a plain empty Fragment is returned, so callers must not cast the
    // result to DiscountsMapFragment.
    if (!BaseDiscountMapFragment.checkGooglePlayServicesAvailable(activity)) {
      return new Fragment();
    } else {
      DiscountsMapFragment fragment = new DiscountsMapFragment();
      Bundle args = new Bundle();
      Gson gson = ParserUtils.newGson();
      // A null filter leaves the key out of the Bundle, so filterArgs stays null after onCreate,
      // which means no text filter and no initial camera fit.
      if (filterArgs != null) {
        args.putString(EXTRA_FILTER_ARGS, gson.toJson(filterArgs));
      }
      fragment.setArguments(args);
      return fragment;
    }
  }

  /**
   * Flags the current filter as already animated so animateIfPending returns true only once per
   * filter.
   */
  public final void markFilterAnimated() {
    if (filterArgs == null)
      return;
    filterArgs.setAnimated();
  }

  /**
   * Applies the new filter to both this fragment and the visibility helper, then debounces a
   * marker reload.
   */
  public void goneOtherItems(FilterArgs filterArgs) {
    setFilterArgs(filterArgs);
    scheduleReload();
  }

  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.ib_menu_discounts_map, menu);
    for (int i = 0; i < menu.size(); i++) {
      Drawable drawable = menu.getItem(i).getIcon();
      if (drawable != null) {
        // Mutating gives this icon its own state, so the color filter does not tint other users of
        // the same drawable resource.
        drawable.mutate();
        drawable.setColorFilter(getResources().getColor(RaltenorDiscounts.Options.iconColor), PorterDuff.Mode.SRC_ATOP);
      }
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    switch (id) {
      case LOADER_COMPANY_POINTS:
        // The progress bar started here is stopped in onLoadFinished or onLoaderReset.
        startRefreshAnimation(AnimationType.PROGRESS_BAR);
        return createCursorLoader();
      default:
        throw new UnsupportedOperationException("no such loader with id=" + id);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // Stops any progress indicator left running from an earlier view, such as one recreated on
    // configuration change.
    stopRefreshAnimation(AnimationType.PROGRESS_BAR);
    if (null == clusteringSettings) {
      initClustering();
    }
    return view;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    switch (loader.getId()) {
      case LOADER_COMPANY_POINTS:
        // Replaces the helper's marker list with the new rows and schedules a reload, which
        // redraws the map after the debounce.
        applyMarkerInfoList(cursor);
        break;
      default:
        throw new UnsupportedOperationException("no such loader with id=" + loader.getId());
    }
    stopRefreshAnimation(AnimationType.PROGRESS_BAR);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    stopRefreshAnimation(AnimationType.PROGRESS_BAR);
    // Cancels any running ShowMarkersAction, because the cursor it was built from is no longer
    // valid.
    stopAction();
  }

  @Override
  public void onMapReady(GoogleMap map) {
    super.onMapReady(map);
    googleMap = map;
    googleMap.setBuildingsEnabled(false);
    // Uses the settings built in initClustering, which ran before getExtendedMapAsync could
    // deliver this callback.
    googleMap.setClustering(clusteringSettings);
    googleMap.setOnInfoWindowClickListener(new InfoWindowClickListener());
    googleMap.setInfoWindowAdapter(new DiscountsInfoWindowAdapter(this));
    // Every camera move or zoom goes through scheduleReload, so visible markers follow the
    // viewport.
    googleMap.setOnCameraChangeListener(new CameraChangeListener());
    // Animating the camera fires the camera change listener, which triggers the first marker
    // reload for the new position.
    moveToCurrentLocation();
  }

  @Override
  public void onPause() {
    // The location layer is changed only when both fine and coarse location permissions are
    // granted; otherwise the map is left as it is.
    if (     ContextCompat.checkSelfPermission(getActivity(),
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            &&  ContextCompat.checkSelfPermission(getActivity(),
            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      if (googleMap != null)
        googleMap.setMyLocationEnabled(false);
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (     ContextCompat.checkSelfPermission(getActivity(),
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            &&  ContextCompat.checkSelfPermission(getActivity(),
            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      // When permissions are granted and the map exists, the location layer is turned back on.
      // The selected cards are refreshed in every case.
      if (googleMap != null) {
        googleMap.setMyLocationEnabled(true);
      }
    }
    updateSelectedCards();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getActivity().supportInvalidateOptionsMenu();
  }

  @Override
  public void updateSelectedCards() {
    // Both callbacks restart the loader, so the point query reruns whether or not the stored card
    // ids changed.
    selectedCardsIds.readAsync(getActivity(), new SelectedCardsIds.ReadAsyncCallback() {
      @Override
      public void backgroundActionWhenEquals() {
        restartLoader();
      }

      @Override
      public void backgroundActionWhenNotEquals() {
        restartLoader();
      }
    });
  }

  public final void restartLoader() {
    // Does nothing until the library reports it is initialised, so no query runs against an
    // uninitialised provider.
    if (!RaltenorDiscounts.isInitialised)
      return;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The post may run after the fragment is detached; isAdded stops getLoaderManager from
        // being used at that point.
        if (!isAdded())
          return;
        getLoaderManager().restartLoader(LOADER_COMPANY_POINTS, Bundle.EMPTY, DiscountsMapFragment.this);
      }
    });
  }

  /**
   * Builds a selection of the form (normalized name matches all parts) OR (normalized address
   * matches all parts). An empty Selections, meaning no filtering, is returned on tablets, with no
   * filter text, or when normalization leaves no parts.
   */
  public final Selections buildSelections() {
    Selections selections = new Selections();

    if (isTablet()) {
      return selections;
    }
    if (filterArgs == null || TextUtils.isEmpty(filterArgs.filterText)) {
      return selections;
    }

    // Lower-casing before splitting lets the text match the normalized columns in any case.
    String normalized = filterArgs.filterText.toLowerCase();
    String[] filterTextSearchParts = Selections.normalizeStringAsArray(normalized);
    if (filterTextSearchParts.length == 0) {
      return selections;
    }
    selections.oBracket();
    selections.fullLike("cpwc_company_normalized_name",
        filterTextSearchParts);
    selections.cBracket();
    selections.or();
    selections.oBracket();
    selections.fullLike("cpwc_company_point_normalized_address",
        filterTextSearchParts);
    selections.cBracket();

    return selections;
  }

  public final void moveToCurrentLocation() {
    // Falls back to a fixed default target when no location is known, and always uses zoom level
    // 13.
    Location myLocation = LocationUtils.getLocation(getActivity());
    LatLng defaultTarget = new LatLng(55.7472882, 37.628604);
    float DEF_ZOOM = 13.0f;
    LatLng mapTarget = defaultTarget;
    if (myLocation != null) {
      mapTarget = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
    }
    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mapTarget, DEF_ZOOM));
  }

  public final void initClustering() {
    clusteringSettings = new ClusteringSettings();
    // The provider gets the same selectedCardsIds instance, so later changes to selected cards
    // affect cluster icons drawn afterwards.
    ClusterOptionsProvider delegatingProvider =
        new DiscountClusterOptionsProvider(getBmpHelper(), selectedCardsIds);
    clusteringSettings.clusterOptionsProvider(delegatingProvider);
    // Adding markers dynamically lets the library create map markers only for the visible area
    // instead of all at once.
    clusteringSettings.addMarkersDynamically(true);
    clusteringSettings.clusterSize(20.0);
    // Requests the extended map asynchronously; onMapReady on this fragment receives it.
    this.getExtendedMapAsync(this);
  }

  public final CursorLoader createCursorLoader() {
    // The selection depends on filterArgs at the moment the loader is created, so a filter change
    // takes effect only after restartLoader.
    Selections selections = buildSelections();
    String selection = selections.getSelection();
    String[] selectionArgs = selections.getSelectionsArgs();

    Uri uri = DiscountsProvider.CompanyPointWithCategoryView.URI_CONTENT;
    // Passes a null projection and sort order, so all columns of the view are returned in provider
    // order.
    return new CursorLoader(getActivity(), uri, null, selection, selectionArgs, null);
  }

  public final void applyMarkerInfoList(Cursor cursor) {
    // The mapped list replaces the old one entirely; markers already on the map are reconciled
    // later in updateMarkers.
    markerInfoVisibilityHelper.setMarkerInfoList(mapCursorToMarkers(cursor));
    scheduleReload();
  }

  public final List<DiscountMarkerInfo> mapCursorToMarkers(Cursor cursor) {
    return ParserUtils.mapCursorToArrayList(cursor, DiscountMarkerInfo.class,
        new ParserUtils.Mapper<DiscountMarkerInfo>() {
          @Override
          public DiscountMarkerInfo map(Cursor cursor,
                                        Class<? extends DiscountMarkerInfo> dataClass,
                                        List<ParserUtils.FieldsFromClass> columns) {
            // The default mapper fills fields from matching columns; only the cursor row index is
            // added on top of it.
            DiscountMarkerInfo markerInfo =
                (DiscountMarkerInfo) ParserUtils.Mapper.DEFAULT_MAPPER.map(cursor, dataClass, columns);
            markerInfo.cursorPosition = cursor.getPosition();
            return markerInfo;
          }
        });
  }

  public final void updateMarkers(LatLngBounds bounds) {
    // Any ShowMarkersAction still adding markers for older bounds is stopped before a new one
    // starts.
    stopAction();
    // With no data loaded, the map is cleared so that no stale markers remain, and nothing more is
    // done.
    if (!markerInfoVisibilityHelper.hasMarkerInfoData()) {
      googleMap.clear();
      System.gc();
      Logger.i("DiscountMapFramgent2", "googleMap.clear()");
      return;
    }
    markerInfoVisibilityHelper.setLatLngBounds(bounds);
    // Ids of company points already shown, found by walking into clusters, so ShowMarkersAction
    // does not add them again.
    ArrayList<Long> idsOnFloor = collectCompanyPointIds(googleMap.getMarkers());
    if (markerInfoVisibilityHelper.needToClearMap(idsOnFloor)) {
      googleMap.clear();
      Logger.i("DiscountMapFramgent2", "needToClear googleMap.clear()");
      System.gc();
      // After a clear nothing is on the map, so a null list makes isExcluded return false and
      // every visible marker is added again.
      idsOnFloor = null;
    }
    runStoppableAction(new ShowMarkersAction(idsOnFloor));
  }

  public final void scheduleReload() {
    // Reads the camera from googleMap, so this does nothing until onMapReady has set it.
    if (googleMap == null) {
      return;
    }
    float zoom = googleMap.getCameraPosition().zoom;
    // Bounds and zoom are read now, on the calling thread, and handed to the runnable, which runs
    // later on the handler.
    LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

    // Cancelling first means only the latest request survives; for example, camera changes 200 ms
    // apart yield a single reload 600 ms after the last one.
    getHandler().removeCallbacks(markersReloader);
    markersReloader.setLatLngBounds(bounds, zoom, filterArgs);
    getHandler().postDelayed(markersReloader, TIMER_DELAY);
  }

  /**
   * Includes every marker position of a cluster, giving the smallest box that fits all of them; an
   * empty list leaves the builder with no points.
   */
  public final LatLngBounds buildBounds(List<? extends Marker> clusterMarkers) {
    Builder builder = LatLngBounds.builder();
    for (int i = 0; i < clusterMarkers.size(); i++) {
      builder.include(clusterMarkers.get(i).getPosition());
    }
    return builder.build();
  }

  public final LatLngBounds expandBounds(LatLngBounds bounds) {
    // expands the region to a little bit more (x2) than really visible one
    LatLng southwest = bounds.southwest;
    LatLng northeast = bounds.northeast;
    // Takes the screen positions of the two visible corners; the larger x and larger y are about
    // the width and height of the map view in pixels.
    Projection projection = googleMap.getProjection();

    Point southwestPoint = projection.toScreenLocation(southwest);
    Point northeastPoint = projection.toScreenLocation(northeast);
    int x = Math.max(southwestPoint.x, northeastPoint.x);
    int y = Math.max(southwestPoint.y, northeastPoint.y);
    // The new screen box runs from minus one size to twice the size on each axis, so it spans
    // three view widths and heights around the visible one; for a 1080x1920 view it is
    // (-1080,-1920) to (2160,3840).
    Point southwestPoint2 = new Point(-x, -y);
    Point northeastPoint2 = new Point(x * 2, y * 2);
    LatLng southwestLatLng2 = projection.fromScreenLocation(southwestPoint2);
    LatLng northeastLatLng2 = projection.fromScreenLocation(northeastPoint2);

    double maxLatitude = Math.max(southwest.latitude, northeast.latitude);
    double minLatitude = Math.min(southwest.latitude, northeast.latitude);

    // diff is the latitude span of the visible region, used to test whether extending by one span
    // would pass a pole.
    double diff = maxLatitude - minLatitude;
    if (maxLatitude + diff > 90.0) {
      southwestLatLng2 = new LatLng(89.0, northeast.longitude);
    } else {
      southwest = northeastLatLng2;
    }
    if (minLatitude - diff < -90.0) {
      southwest = new LatLng(-89.0, southwest.longitude);
    } else {
      northeast = southwestLatLng2;
    }

    // In the usual case, where neither pole test fires, the two projected corners are included
    // here, and the builder orders them itself into a southwest and northeast box.
    Builder builder = LatLngBounds.builder();
    if (null != southwest) {
      builder.include(southwest);
    }
    if (null != northeast) {
      builder.include(northeast);
    }
    return builder.build();
  }

  public final ArrayList<Long> collectCompanyIds(List<? extends Marker> clusterMarkers) {
    // A HashSet removes duplicates, so a company with several points in the cluster appears once;
    // the order of the returned list is not defined.
    Set<Long> ids = new HashSet<Long>();
    for (int i = 0; i < clusterMarkers.size(); i++) {
      Marker marker = clusterMarkers.get(i);
      if (marker.isCluster()) {
        // Recurses into nested clusters so every leaf marker's company id is collected.
        ids.addAll(collectCompanyIds(marker.getMarkers()));
      } else {
        DiscountMarkerInfo data = marker.getData();
        ids.add(data.companyId);
      }
    }

    ArrayList<Long> list = new ArrayList<Long>();
    list.addAll(ids);
    return list;
  }

  /**
   * Same walk as collectCompanyIds but collects point ids; updateMarkers uses it to find what is
   * already on the map.
   */
  public final ArrayList<Long> collectCompanyPointIds(List<? extends Marker> clusterMarkers) {
    Set<Long> ids = new HashSet<Long>();
    for (int i = 0; i < clusterMarkers.size(); i++) {
      Marker marker = clusterMarkers.get(i);
      if (marker.isCluster()) {
        ids.addAll(collectCompanyPointIds(marker.getMarkers()));
      } else {
        DiscountMarkerInfo data = marker.getData();
        ids.add(data.companyPointId);
      }
    }

    ArrayList<Long> list = new ArrayList<Long>();
    list.addAll(ids);
    return list;
  }

  /**
   * Keeps this fragment and the visibility helper on the same FilterArgs reference.
   */
  public final void setFilterArgs(FilterArgs filterArgs) {
    this.filterArgs = filterArgs;
    markerInfoVisibilityHelper.setFilterArgs(filterArgs);
  }

  public boolean isTablet() {
    return BaseFragment.isTablet(getActivity());
  }

  /**
   * Focuses the first map marker with the given company point id, but only if it is visible; the
   * loop stops at the first match either way.
   */
  public void showBalloonOfCompanyPoint(final Long companyPointId) {
    if (null == companyPointId) {
      return;
    }
    // Returns early when no markers may be visible, so getMarkers is not walked.
    if (!markerInfoVisibilityHelper.hasMayVisibleMarkers()) {
      return;
    }
    Collection<? extends Marker> markers = googleMap.getMarkers();
    for (final Marker marker : markers) {
      DiscountMarkerInfo markerInfo = marker.getData();
      if (companyPointId.equals(markerInfo.companyPointId)) {
        if (marker.isVisible()) {
          runOnUiThread(new MarkerFocusRunnable(marker));
        }
        break;
      }
    }
  }

  /**
   * Moves the camera to a marker and opens its info window, posted to the UI thread.
   */
  public class MarkerFocusRunnable implements Runnable {

    public final Marker marker;

    public MarkerFocusRunnable(Marker marker) {
      this.marker = marker;
    }

    @Override
    public void run() {
      Activity activity = getActivity();
      // The runnable can arrive after the fragment is gone, so nothing is done once it is detached
      // or has no activity.
      if (activity == null || !isAdded() || isDetached()) {
        return;
      }
      CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(marker.getPosition());
      getGoogleMap(DiscountsMapFragment.this).animateCamera(cameraUpdate);
      marker.showInfoWindow();
    }
  }

  public final void startRefreshAnimation(AnimationType type) {
    if (getActivity() instanceof CompatibilityBridgeWithRefresh) {
      ((CompatibilityBridgeWithRefresh) getActivity()).startRefreshAnimation(type);
    }
  }

  public final void stopRefreshAnimation(AnimationType type) {
    if (getActivity() instanceof CompatibilityBridgeWithRefresh) {
      ((CompatibilityBridgeWithRefresh) getActivity()).stopRefreshAnimation(type);
    }
  }

  public class CameraChangeListener implements GoogleMap.OnCameraChangeListener {

    @Override
    public void onCameraChange(CameraPosition position) {
      scheduleReload();
    }
  }

  /**
   * Orders markers by straight-line distance from the location read when the comparator is
   * created, nearest first.
   */
  public class DistanceComparator implements Comparator<DiscountMarkerInfo> {

    public Location location;
    /**
     * Reused output array for Location.distanceBetween, which writes the distance in meters into
     * element 0.
     */
    public float[] distances = new float[1];

    public DistanceComparator() {
      location = LocationUtils.getLocation(getActivity());
    }

    public final Float distanceTo(DiscountMarkerInfo markerInfo, double latitude, double longitude) {
      Location.distanceBetween(latitude, longitude, markerInfo.latitude, markerInfo.longitude,
          distances);
      return Float.valueOf(distances[0]);
    }

    @Override
    public int compare(DiscountMarkerInfo markerInfo1, DiscountMarkerInfo markerInfo2) {
      // With no known location every pair compares equal, and because Collections.sort is stable
      // the list keeps its order.
      if (null == location) {
        return 0;
      }

      double latitude = location.getLatitude();
      double longitude = location.getLongitude();
      Float distance1 = distanceTo(markerInfo1, latitude, longitude);
      Float distance2 = distanceTo(markerInfo2, latitude, longitude);
      return distance1.compareTo(distance2);
    }
  }

  /**
   * Adds one marker on the UI thread and attaches its DiscountMarkerInfo, which the click handlers
   * and id collectors read back with getData.
   */
  public class AddMarkerRunnable implements Runnable {
    public DiscountMarkerInfo markerInfo;
    public MarkerOptions markerOptions;

    public AddMarkerRunnable(MarkerOptions markerOptions, DiscountMarkerInfo markerInfo) {
      this.markerOptions = markerOptions;
      this.markerInfo = markerInfo;
    }

    @Override
    public void run() {
      Marker marker = getGoogleMap(DiscountsMapFragment.this).addMarker(markerOptions);
      marker.setData(markerInfo);
    }

  }

  /**
   * Adds the currently visible markers that are not already shown, then fits the camera once per
   * new filter. Any step can be cut short by stopAction.
   */
  public class ShowMarkersAction extends StoppableRunnable {

    public final ArrayList<Long> idsOnFloor;

    public ShowMarkersAction(ArrayList<Long> idsOnFloor) {
      this.idsOnFloor = idsOnFloor;
    }

    @Override
    public void action() {
      if (markerInfoVisibilityHelper.hasVisibleMarkers()) {
        for (int i = 0; i < markerInfoVisibilityHelper.getVisibleMarkers().size(); i++) {
          // Checked before each marker so that a newer updateMarkers call stops this one without
          // adding stale markers.
          if (isStopped()) {
            return;
          }
          DiscountMarkerInfo markerInfo = markerInfoVisibilityHelper.getVisibleMarkers().get(i);
          // Points already on the map are skipped so that they are not added twice.
          if (!isExcluded(markerInfo)) {
            addMarker(markerInfo);
          }
        }
      }

      // Returns true only the first time markers may be visible for a not-yet-animated filter, and
      // marks the filter animated as a side effect.
      boolean isFilterAnimated = animateIfPendingFor(DiscountsMapFragment.this);
      if (isFilterAnimated) {
        fitCameraToMarkers();
      }
    }

    public final void addMarker(DiscountMarkerInfo markerInfo) {
      MarkerOptions options = createMarkerOptions(markerInfo);
      runOnUiThread(new AddMarkerRunnable(options, markerInfo));
    }

    /**
     * Fits the camera around up to 20 markers, nearest first when there are more, plus the user's
     * location when shouldIncludeLocation allows it.
     */
    public final void fitCameraToMarkers() {
      Builder builder = new Builder();
      Location myLocation = LocationUtils.getLocation(getActivity());
      List<DiscountMarkerInfo> markers = markerInfoVisibilityHelper.getMayVisibleMarkers();
      int include = 0;
      if (shouldIncludeLocation(myLocation, markers)) {
        builder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
        include++;
      }
      include += includeTopMarkers(markers, builder);
      // Sorting many markers can take a while, so the stop flag is checked again before the camera
      // is moved.
      if (isStopped()) {
        return;
      }
      final CameraUpdate update;
      if (shouldZoomToSingle(markers, include)) {
        update = CameraUpdateFactory.newLatLngZoom(markers.get(0).getLatLng(), 13);
      } else {
        // Padding of two pin heights keeps the pins at the edges fully on screen.
        update =
            CameraUpdateFactory.newLatLngBounds(builder.build(), getBmpHelper().getPinHeight()
                * 2);
      }

      animateCameraOnUi(update);
    }

    public final void animateCameraOnUi(final CameraUpdate update) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          getGoogleMap(DiscountsMapFragment.this).animateCamera(update);
        }
      });
    }

    /**
     * True when exactly one marker is listed, or fewer than two points went into the builder; an
     * empty or null list never zooms to a single marker.
     */
    public final boolean shouldZoomToSingle(List<DiscountMarkerInfo> markers, int include) {
      if (markers == null || markers.size() == 0) {
        return false;
      }
      return markers.size() == 1 || include < 2;
    }

    public final boolean isExcluded(DiscountMarkerInfo markerInfo) {
      if (idsOnFloor == null) {
        return false;
      }
      return idsOnFloor.contains(markerInfo.companyPointId);
    }

    /**
     * The location is left out when it is unknown or only one marker is listed. Otherwise it is
     * included when there is no filter or the filter has search text.
     */
    public final boolean shouldIncludeLocation(Location icLocation, List<DiscountMarkerInfo> markers) {
      if (icLocation == null) {
        return false;
      }
      if (markers.size() == 1) {
        return false;
      }
      return filterArgs == null || !TextUtils.isEmpty(filterArgs.filterText);
    }

    /**
     * Returns how many markers were added to the builder, at most 20. For 35 markers the list is
     * sorted by distance and the nearest 20 are added, giving 20; for 5 markers there is no sort
     * and 5 is returned.
     */
    public final int includeTopMarkers(List<DiscountMarkerInfo> markers, Builder builder) {
      if (markers == null) {
        return 0;
      }
      int result = 0;
      int markersSize = markers.size();
      if (markersSize > 20) {
        // Sorts the helper's list in place, so the marker order seen by later readers of
        // getMayVisibleMarkers changes too.
        Collections.sort(markers, new DistanceComparator());
      }
      while (result < markersSize && result < 20) {
        DiscountMarkerInfo markerInfo = markers.get(result);
        int position = result;
        builder.include(markerInfo.getLatLng());
        result = position + 1;
      }
      return result;
    }

    public final MarkerOptions createMarkerOptions(DiscountMarkerInfo markerInfo) {
      MarkerOptions options = new MarkerOptions();

      // The pin's bottom edge, 30 percent in from its left side, sits on the coordinate, and the
      // info window is anchored near the top at the same horizontal offset.
      options.anchor(0.3f, 1.0f);
      options.infoWindowAnchor(0.3f, 0.05f);

      options.position(new LatLng(markerInfo.latitude, markerInfo.longitude));

      options.title(markerInfo.title);
      // Green pins mark points where the user holds one of the selected cards; all others are
      // orange.
      if (markerInfo.isMarkerWithMyCard(getSelectedCardsIds(DiscountsMapFragment.this))) {
        options.icon(getBmpHelper().getGreen());
      } else {
        options.icon(getBmpHelper().getOrange());
      }

      options.visible(true);
      return options;
    }
  }

  /**
   * True once per filter: it needs markers that may be visible and a filter not yet animated, and
   * it marks the filter so the camera fit is not repeated.
   */
  public final boolean animateIfPending() {
    if (!markerInfoVisibilityHelper.hasMayVisibleMarkers()) {
      return false;
    }

    if (isFilterAnimated()) {
      return false;
    }
    markFilterAnimated();
    return true;
  }

  public final boolean isFilterAnimated() {
    // A null filter counts as already animated, so without filter arguments the camera is never
    // auto-fitted.
    if (filterArgs == null) {
      return true;
    }
    return filterArgs.isAnimated();
  }

  public final void readFilterArgsFromArguments() {
    if (getArguments() == null) {
      return;
    }
    Bundle args = getArguments();
    if (args.containsKey(EXTRA_FILTER_ARGS)) {
      Gson gson = ParserUtils.newGson();
      String filterArgsString = getArguments().getString(EXTRA_FILTER_ARGS);
      FilterArgs filterArgs = gson.fromJson(filterArgsString, FilterArgs.class);
      setFilterArgs(filterArgs);
    }
  }

  /**
   * Debounced marker reload that remembers the last handled bounds, zoom and filter so small
   * camera moves do not redraw markers.
   */
  public class MarkersReloadRunnable implements Runnable {
    public LatLngBounds requestBounds;
    public float requestZoom;
    public FilterArgs requestFilter;

    public LatLngBounds lastBounds;
    /**
     * A start value of -2 makes the first zoom comparison unlikely to count as close; lastBounds
     * starting null already makes the first run proceed.
     */
    public float lastZoom = -2;
    public FilterArgs lastFilter;

    @Override
    public void run() {
      // Skips the reload only when all three hold. For example, last zoom 13 and request 14.2
      // differ by 1.2, which is close; 14.6 is not, so that reload goes ahead.
      if (     boundsContain(getLastBounds(), requestBounds)
              && zoomsClose(getLastZoom(), requestZoom)
              && filtersEqual(getLastFilter(), requestFilter)) {
        return;
      }

      // With no data nothing is recorded, so the first run after the cursor arrives is not skipped
      // by stale last values.
      if (    !markerInfoVisibilityHelper.hasMarkerInfoData()) {
        return;
      }

      setLastZoom(requestZoom);
      // The expanded bounds are stored as last bounds, so later pans within the expanded region
      // pass boundsContain and are skipped.
      LatLngBounds bounds = expandBounds(requestBounds);
      setLastBounds(bounds);
      setLastFilter(requestFilter);

      updateMarkers(bounds);
    }


    public final boolean boundsContain(LatLngBounds lastBounds,
                                       LatLngBounds requestBounds) {
      // No previous bounds or no requested bounds never count as contained, so the reload goes
      // ahead.
      if (lastBounds == null) {
        return false;
      }
      if (requestBounds == null) {
        return false;
      }
      boolean result = true;
      // Both requested corners must lie inside the last bounds; checking the two corners is how
      // this method decides that the whole request is covered.
      result = result && lastBounds.contains(requestBounds.northeast);
      result = result && lastBounds.contains(requestBounds.southwest);
      return result;
    }

    public final boolean filtersEqual(FilterArgs lastFilter,
                                      FilterArgs requestFilter) {
      // Two null filters count as equal; a null and a non-null filter never do.
      if (lastFilter == null && requestFilter == null) {
        return true;
      }
      if (lastFilter == null || requestFilter == null) {
        return false;
      }
      return lastFilter.equals(requestFilter);
    }

    public final boolean zoomsClose(float lastZoom, float requestZoom) {
      float diff = Math.abs(lastZoom - requestZoom);
      // The limit is exclusive, so a difference of exactly 1.5 zoom levels triggers a reload.
      return diff < 1.5;
    }

    
    
    public LatLngBounds getLastBounds() {
      return lastBounds;
    }

    
    public void setLastBounds(LatLngBounds lastBounds) {
      this.lastBounds = lastBounds;
    }

    
    public float getLastZoom() {
      return lastZoom;
    }

    
    public void setLastZoom(float lastZoom) {
      this.lastZoom = lastZoom;
    }

    /**
     * Only records the request; run reads these values when the handler fires.
     */
    public void setLatLngBounds(LatLngBounds mapBounds, float mapZoom,
                                FilterArgs filter) {
      requestBounds = mapBounds;
      requestZoom = mapZoom;
      requestFilter = filter;
    }

    public FilterArgs getLastFilter() {
      return lastFilter;
    }

    public void setLastFilter(FilterArgs lastFilter) {
      if (lastFilter == null) {
        this.lastFilter = null;
      } else {
        // Stores a new FilterArgs built from the argument rather than the caller's reference.
        this.lastFilter = new FilterArgs(lastFilter);
      }
    }
  }
  
  public class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {

    @Override
    public void onInfoWindowClick(Marker marker) {
      // Goes through the static helper, which splits clusters from single markers.
      detailsDiscountByMarker(DiscountsMapFragment.this, marker);
    }
  }

  /**
   * Static accessors that expose fragment state to inner classes and helpers by passing the
   * fragment explicitly.
   */
  public static SelectedCardsIds getSelectedCardsIds(
      DiscountsMapFragment discountsMapFragment) {
    return discountsMapFragment.selectedCardsIds;
  }

  public static LatLngBounds expandBoundsFor(DiscountsMapFragment discountsMapFragment, LatLngBounds bounds) {
    return discountsMapFragment.expandBounds(bounds);
  }

  public static void requestMarkersUpdate(DiscountsMapFragment discountsMapFragment, LatLngBounds bounds) {
    discountsMapFragment.updateMarkers(bounds);
  }

  public static void detailsDiscountByMarker(
      DiscountsMapFragment discountsMapFragment, Marker marker) {
    // Cluster markers hold child markers instead of data, so they take a separate path from single
    // points.
    if (marker.isCluster()) {
      showClusterDetails(discountsMapFragment, marker);
    } else {
      showMarkerDetails(discountsMapFragment, marker);
    }
  }

  public static void restartLoaderFor(DiscountsMapFragment discountsMapFragment) {
    discountsMapFragment.restartLoader();
  }

  public static void scheduleReloadFor(DiscountsMapFragment discountsMapFragment) {
    discountsMapFragment.scheduleReload();
  }

  public static MarkerInfoVisibilityHelper getMarkerInfoVisibilityHelper(
      DiscountsMapFragment discountsMapFragment) {
    return discountsMapFragment.markerInfoVisibilityHelper;
  }

  public static boolean animateIfPendingFor(
      DiscountsMapFragment discountsMapFragment) {
    return discountsMapFragment.animateIfPending();
  }

  public static FilterArgs getFilterArgs(DiscountsMapFragment discountsMapFragment) {
    return discountsMapFragment.filterArgs;
  }

  public static void showMarkerDetails(DiscountsMapFragment discountsMapFragment,
                                       Marker marker) {
    DiscountMarkerInfo markerData = marker.getData();
    // On tablets the point is shown in the side list as single-element id arrays, with the marker
    // title.
    if (discountsMapFragment.isTablet()) {
      String title = marker.getTitle();
      long[] companyPointIds = {markerData.companyPointId};
      long[] companyIds = {markerData.companyId};
      FragmentActivity activity = discountsMapFragment.getActivity();
      DiscountsTabletFragment.showInfoInList(activity, companyIds, companyPointIds, title);
    } else {
      DiscountsDetailFragment.Params params = new DiscountsDetailFragment.Params();
      params.companyPointId = markerData.companyPointId;
      params.companyId = markerData.companyId;
      params.showAllPoints = false;
      // The detail activity depends on the host: the menu variant under BaseFragmentActivity, the
      // dashboard variant otherwise.
      if (discountsMapFragment.getActivity() instanceof BaseFragmentActivity) {
        DiscountsDetailMenuActivity.start(discountsMapFragment.getActivity(), params);
      } else {
        DiscountsDetailDashboardActivity.start(discountsMapFragment.getActivity(), params);
      }
    }
  }

  public static void showClusterDetails(DiscountsMapFragment discountsMapFragment,
                                        Marker marker) {
    if (discountsMapFragment.isTablet()) {
      // Collects both ids from the cluster's child markers; both lists are deduplicated and
      // unordered.
      ArrayList<Long> companyIdsList = discountsMapFragment.collectCompanyIds(marker.getMarkers());
      ArrayList<Long> companyPointIdsList = discountsMapFragment.collectCompanyPointIds(marker.getMarkers());

      long[] companyIds = ArrayUtils.convertToArray(companyIdsList);
      long[] companyPointIds = ArrayUtils.convertToArray(companyPointIdsList);
      FragmentActivity activity = discountsMapFragment.getActivity();
      DiscountsTabletFragment.showInfoInList(activity, companyIds, companyPointIds, null);
    } else {
      // On phones a cluster tap zooms to fit its markers with 100 px padding, which the clustering
      // then may split into smaller groups.
      LatLngBounds bounds = discountsMapFragment.buildBounds(marker.getMarkers());
      CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 100);
      discountsMapFragment.googleMap.animateCamera(cameraUpdate);
    }
  }

  public static GoogleMap getGoogleMap(DiscountsMapFragment discountsMapFragment) {
    return discountsMapFragment.googleMap;
  }
}
