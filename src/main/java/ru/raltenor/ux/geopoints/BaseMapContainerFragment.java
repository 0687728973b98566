/*
 * Base for fragments that display a set of geo points selected by GeoPointsParams, with the ids,
 * row and filter read back by subclasses through getters. The params come from saved state or the
 * arguments and are written back in onSaveInstanceState. A GeoPointsUpdater tied to
 * TAG_GET_GEO_POINTS drives the remote refresh, and its callbacks toggle the refresh animation and
 * menu item and show a snackbar. After a successful refresh, a location update for
 * GeoPointOrderUpdateService starts at once if a location is known, or else on the next location
 * fix. On each resume, geo-point options are read asynchronously, and subclasses hear about them
 * through onUpdateGeoPointOptions only when they changed.
 */
package ru.raltenor.ux.geopoints;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ru.raltenor.R;
import ru.raltenor.io.resp.GeoPointRow;
import ru.raltenor.service.GeoPointOrderUpdateService;
import ru.raltenor.ui.widget.SnackbarUtils;
import ru.raltenor.utils.GeoPointOptions;
import ru.raltenor.utils.PrefsExchanger;
import ru.raltenor.utils.PrefsOptions;
import ru.raltenor.ux.base.BaseLocationFragment;
import ru.raltenor.ux.base.RefreshAnimation;

public abstract class BaseMapContainerFragment extends BaseLocationFragment {

    private static final String TAG = BaseMapContainerFragment.class.getSimpleName();

    /**
     * Tag shared with GeoPointsUpdater; each remote callback throws for any other tag.
     */
    private static final int TAG_GET_GEO_POINTS = 1;

    private GeoPointsParams geoPointsParams;

    private GeoPointOptions geoPointOptions;

    private Location location;

    private GeoPointsUpdater geoPointsUpdater;
    /**
     * True when attached to a GeoPointBaseDashboardActivity; set in onAttach and exposed through
     * isDashboard.
     */
    private boolean dashboard;
    /**
     * Set when a refresh finishes before any location is known; onLocationChanged consumes it.
     */
    private boolean pendingLocationUpdate = false;
    /**
     * Mirrors the refresh menu item; it starts visible and is hidden while a refresh runs.
     */
    private boolean refreshButtonVisible = true;


    public BaseMapContainerFragment() {
        super();

        geoPointsUpdater = new GeoPointsUpdater(this, TAG_GET_GEO_POINTS);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        dashboard = activity instanceof GeoPointBaseDashboardActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadParams(savedInstanceState);
        setHasListenLocation(true);
    }


    public GeoPointsUpdater getGeoPointsUpdater() {
        return geoPointsUpdater;
    }

    /**
     * Saved state takes precedence over the arguments, so after recreation the values written by
     * onSaveInstanceState are used.
     */
    private void loadParams(Bundle savedInstanceState) {
        Bundle data = savedInstanceState;
        if (data == null) {
            data = getArguments();
        }
        geoPointsParams = GeoPointsParams.readFromBundle(data);
    }

    /**
     * Applies refreshButtonVisible each time the menu is prepared; setRefreshButtonVisible
     * triggers that by invalidating the menu.
     */
    @Override
    public void onPostPrepareOptionsMenu(Menu menu) {
        super.onPostPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_atm_office_refresh);
        if (item != null) {
            item.setVisible(isRefreshButtonVisible());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GeoPointsParams.writeToBundle(outState, geoPointsParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so option changes made elsewhere are picked up; the callback
        // ignores results equal to the current options.
        PrefsOptions.readGeoPointOptionsAsync(getActivity(), new GeoPointOptionsCallback());
    }

    @Override
    public void onRemoteRunning(int tagId, Bundle resultData) {
        switch (tagId) {
            case TAG_GET_GEO_POINTS:
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);

                setRefreshButtonVisible(false);
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
    }

    @Override
    public void onRemoteFinished(int tagId, Bundle resultData) {
        switch (tagId) {
            case TAG_GET_GEO_POINTS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                setRefreshButtonVisible(true);
                View content = getActivity().findViewById(android.R.id.content);
                SnackbarUtils.make(content,
                        getString(R.string.ofici_i_bankomati_obnovleni),
                        0)
                        .setActionTextColor(getResources().getColor(R.color.white))
                        .show();

                // Without a known location, the update is deferred until the first location arrives
                if (location != null) {
                    startLocationUpdate();
                } else {
                    pendingLocationUpdate = true;
                }

                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
    }

    @Override
    public void onRemoteError(int tagId, Bundle resultData) {
        switch (tagId) {
            case TAG_GET_GEO_POINTS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
                setRefreshButtonVisible(true);
                View content = getActivity().findViewById(android.R.id.content);
                SnackbarUtils.make(content,
                        getString(R.string.ne_udalos_obnovit_ofici),
                        0)
                        .setActionTextColor(getResources().getColor(R.color.white))
                        .show();
                break;
            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
    }


    /**
     * The first fix always triggers an update, because this.location was null. Later fixes are
     * only stored, unless a refresh finished without a location. Example: a refresh finishes with
     * no fix, so the flag is set; the next fix starts one update and clears the flag.
     */
    @Override
    public void onLocationChanged(Location location) {
        pendingLocationUpdate = pendingLocationUpdate || this.location == null;
        this.location = location;
        if (pendingLocationUpdate) {
            pendingLocationUpdate = false;
            startLocationUpdate();
        }
    }


    /**
     * Skips the call when the fragment is not attached, since getActivity() would have no activity
     * to pass then.
     */
    private void startLocationUpdate() {
        if (isAdded()) {
            GeoPointOrderUpdateService.startUpdateLocation(getActivity(), location, true);
        }
    }


    public boolean isDashboard() {
        return dashboard;
    }

    public long[] getAtmIds() {
        return geoPointsParams.atmIds;
    }

    public GeoPointRow getGeoPointRow() {
        return geoPointsParams.geoPointRow;
    }

    public String getFilter() {
        return geoPointsParams.filter;
    }

    public long[] getOfficeIds() {
        return geoPointsParams.officeIds;
    }

    public GeoPointOptions getGeoPointOptions() {
        return geoPointOptions;
    }

    private boolean isRefreshButtonVisible() {
        return refreshButtonVisible;
    }

    /**
     * Invalidates the menu only on a real change, avoiding needless menu rebuilds.
     */
    private void setRefreshButtonVisible(boolean visibilityRefreshButton) {
        if (refreshButtonVisible != visibilityRefreshButton) {
            refreshButtonVisible = visibilityRefreshButton;
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    /**
     * Called on the UI thread, and only while attached, after newly read options differ from the
     * previous ones.
     */
    protected abstract void onUpdateGeoPointOptions();

    /**
     * The new options are stored even when the fragment is detached, and only the notification
     * needs the fragment to be attached. isAdded is checked again on the UI thread because the
     * fragment can detach between posting and running.
     */
    class GeoPointOptionsCallback implements PrefsExchanger.ExchangerCallback<GeoPointOptions> {
        private GeoPointOptionsCallback() {}

        @Override
        public void backgroundResult(GeoPointOptions result) {
            if (!GeoPointOptions.isEqualGeoPointOptions(geoPointOptions, result)) {
                geoPointOptions = result;
                if (isAdded()) {
                    notifyOptionsChanged();
                }
            }
        }

        private void notifyOptionsChanged() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleOptionsChanged();
                }
            });
        }

        private void handleOptionsChanged() {
            if (isAdded()) {
                onUpdateGeoPointOptions();
            }
        }
    }


}
