/*
 * Abstract base for map screens. It restores a selected point, a filter string and ATM and office
 * id arrays from arguments or saved state, and refreshes geo points through
 * BaseMapContainerPresenter. A refresh clears the refresh-button flag. When the presenter reports
 * onFinish, the flag is set again and a location-based order update starts, or waits until the
 * first location arrives. Filter options are re-read on resume, and subclasses react in
 * onUpdateGeoPointOptions; the order update service follows onStart and onStop.
 */
package ru.raltenor.maps.ux.geopoints;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.base.fragment.BaseLocationFragment;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.services.GeoPointOrderUpdateService;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.SystemUtils;
import ru.raltenor.utils.preferences.PrefsExchanger;
import ru.raltenor.utils.preferences.PrefsOptions;

public abstract class BaseMapContainerFragment extends BaseLocationFragment<BaseMapContainerPresenter> implements BaseMapContainerView {

    /**
     * Delay in milliseconds used by the no-argument asyncRefresh.
     */
    public static final int TIMEOUT_BEFORE_CHECK_UPDATE = 500;
    public static final String EXTRA_GEO_POINT_ROW = "extra_geopoint_row";
    public static final String EXTRA_FILTER = "extra_filter";
    public static final String EXTRA_ATM_IDS = "extra_atm_ids";
    public static final String EXTRA_OFFICE_IDS = "extra_office_ids";

    public static final int TAG_GET_GEO_POINTS = 1;
    public static final String TAG = BaseMapContainerFragment.class.getSimpleName();
    public GeoPoint geoPoint;
    public String filter;
    public long[] atmIds;
    public long[] officeIds;

    public boolean dashboard;

    public boolean refreshButtonVisible;

    public GeoPointOrderUpdateService orderUpdateService = new GeoPointOrderUpdateService();

    /**
     * Set when a refresh finished while no location was known; the next location fix then starts
     * the deferred order update.
     */
    public boolean locationUpdatePending = false;

    public Location location;

    public PrefsOptions.GeoPointOptions geoPointOptions = new PrefsOptions.GeoPointOptions();

    {
        // Each disabled category starts switched off, the same defaults the filter container uses;
        // the refresh-button flag starts true.
        if (RaltenorMaps.Options.cashOutDisabled) {
            geoPointOptions.atmCashOut = false;
        }

        if (RaltenorMaps.Options.officesDisabled) {
            geoPointOptions.offices = false;
        }

        if (RaltenorMaps.Options.terminalsDisabled) {
            geoPointOptions.atms = false;
        }

        if (RaltenorMaps.Options.cashInDisabled) {
            geoPointOptions.atmCashIn = false;
        }

        refreshButtonVisible = true;
    }

    public final void startLocationUpdate() {
        if (isAdded()) {
            GeoPointOrderUpdateService.startUpdateLocation(getActivity(), location, true);
        }
    }


    /**
     * Only non-null values are stored, which matches the containsKey checks in onCreate. The
     * String parameter is stored under EXTRA_FILTER.
     */
    public static Bundle buildArgs(String geoPoint, GeoPoint street, long[] atmIds, long[] officeIds) {

        Bundle bundle = new Bundle();

        if (street != null) {
            bundle.putSerializable(EXTRA_GEO_POINT_ROW, street);
        }

        if (geoPoint != null) {
            bundle.putString(EXTRA_FILTER, geoPoint);
        }

        if (atmIds != null) {
            bundle.putLongArray(EXTRA_ATM_IDS, atmIds);
        }

        if (officeIds != null) {
            bundle.putLongArray(EXTRA_OFFICE_IDS, officeIds);
        }

        return bundle;
    }

    public void asyncRefresh() {
        asyncRefresh(TIMEOUT_BEFORE_CHECK_UPDATE, true);
    }

    public long[] getAtmIds() {
        return atmIds;
    }

    public String getFilter() {
        return filter;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public PrefsOptions.GeoPointOptions getGeoPointOptions() {
        return geoPointOptions;
    }

    public long[] getOfficeIds() {
        return officeIds;
    }

    public boolean isDashboard() {
        return dashboard;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reset on every attach.
        dashboard = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the arguments are read in place of saved state, so one of the two must
        // be non-null.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState.containsKey(EXTRA_GEO_POINT_ROW)) {
            geoPoint = (GeoPoint) savedInstanceState.getSerializable(EXTRA_GEO_POINT_ROW);
        }

        if (savedInstanceState.containsKey(EXTRA_FILTER)) {
            filter = savedInstanceState.getString(EXTRA_FILTER);
        }

        if (savedInstanceState.containsKey(EXTRA_ATM_IDS)) {
            atmIds = savedInstanceState.getLongArray(EXTRA_ATM_IDS);
        }

        if (savedInstanceState.containsKey(EXTRA_OFFICE_IDS)) {
            officeIds = savedInstanceState.getLongArray(EXTRA_OFFICE_IDS);
        }

        setHasListenLocation(true);
    }

    /**
     * Called from the presenter's finish callback. The order update needs a location, so without
     * one it is deferred to onLocationChanged.
     */
    @Override
    public void onFinish() {
        setVisibilityRefreshButton(true);

        if (location != null) {
            startLocationUpdate();
        } else {
            locationUpdatePending = true;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix is saved before the pending check runs.
        GeoPointPreferences.saveLocation(getContext(), location);

        // Starts the update if a refresh is waiting or if this is the first fix. Example: no
        // earlier location sets pending true, which is then cleared and the update starts; later
        // fixes only replace the location.
        locationUpdatePending = locationUpdatePending || this.location == null;
        this.location = location;

        if (locationUpdatePending) {
            locationUpdatePending = false;
            startLocationUpdate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        PrefsOptions.readGeoPointOptionsAsync(getActivity(), new PrefsExchanger.ExchangerCallback<PrefsOptions.GeoPointOptions>() {
            @Override
            public void backgroundResult(PrefsOptions.GeoPointOptions result) {
                // Equal non-null options mean nothing changed, so subclasses are not notified; a
                // null result replaces the options with null.
                if (result != null && result.equals(geoPointOptions)) {
                    return;
                }

                // Assigned before the attach check, so the field updates even when the fragment is
                // detached.
                geoPointOptions = result;

                if (!isAdded()) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment can detach between posting and
                        // running.
                        if (!isAdded()) return;
                        onUpdateGeoPointOptions();
                    }
                });
            }
        }, geoPointOptions);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (geoPoint != null) {
            outState.putSerializable(EXTRA_GEO_POINT_ROW, geoPoint);
        }

        if (filter != null) {
            outState.putString(EXTRA_FILTER, filter);
        }

        if (atmIds != null) {
            outState.putLongArray(EXTRA_ATM_IDS, atmIds);
        }

        if (officeIds != null) {
            outState.putLongArray(EXTRA_OFFICE_IDS, officeIds);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        orderUpdateService.onStart(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        orderUpdateService.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void refresh() {
        refresh(false);
    }

    public final void setVisibilityRefreshButton(boolean visible) {
        if (refreshButtonVisible != visible) {
            refreshButtonVisible = visible;
        }
    }

    /**
     * The delayed refresh is skipped if the fragment is no longer attached when the delay ends.
     */
    public void asyncRefresh(int timeoutMilliseconds, final boolean checkInternet) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                refresh(checkInternet);
            }
        }, timeoutMilliseconds);
    }

    @Override
    public BaseMapContainerPresenter createPresenter() {
        return new BaseMapContainerPresenter(new BaseMapContainerDataService(this), this);
    }

    public abstract void onUpdateGeoPointOptions();

    /**
     * With internetCheck set and no connection, returns before touching the flag or the presenter;
     * refresh() without an argument skips the check.
     */
    public void refresh(boolean internetCheck) {
        Logger.i(TAG, "refresh");

        if (internetCheck && !SystemUtils.hasInternet(getActivity())) {
            Logger.i(TAG, "Internet is absent");
            return;
        }

        setVisibilityRefreshButton(false);
        getPresenter().updateGeoPoints();
    }

    // The map needs OpenGL ES 2 or newer
    public static boolean isSupportMap(Context context) {
        return 2 <= SystemUtils.getGLVersionFromPackageManager(context);
    }
}
