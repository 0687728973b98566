/*
 * Runs list loading for GeoPointsListView through GeoPointsListDataService along three paths, each
 * with its own callbacks. loadList is the normal load with FIRST progress, and reloadList is a
 * forced reload that also clears the stored reorder and status times and forces a status update.
 * updateDiff requests changes since the stored server update time. The first successful normal
 * load triggers a single updateDiff.
 */
package ru.raltenor.maps.ux.geopoints.list;

import android.location.Location;
import android.text.TextUtils;

import ru.raltenor.base.mvp.Presenter;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.services.GeoPointOrderUpdateService;
import ru.raltenor.maps.services.GeoPointStatusUpdateService;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.utils.location.LocationUtils;

public class GeoPointsListPresenter extends Presenter<GeoPointsListView, GeoPointsListDataService> {
    /**
     * Set in the constructor and cleared after the first non-null LoadListCallbacks result, so
     * only one diff follows the first load; ForceReloadCallbacks inherits this path.
     */
    private boolean awaitingDiff = false;

    public GeoPointsListPresenter(GeoPointsListDataService dataService, GeoPointsListView view) {
        super(dataService, view);
        awaitingDiff = true;
    }

    /**
     * Drops the stored reorder, then asks the order service to update from the last location.
     */
    private void clearLastReorder() {
        GeoPointPreferences.removeLastReorder(getMVPView().getContext());
        GeoPointOrderUpdateService.updateLastLocation(getMVPView().getContext());
    }

    /**
     * A released presenter starts nothing, so no callbacks reach the view.
     */
    public void loadList(final MapLoaderStrategy loaderStrategy) {
        if (isReleased()) {
            return;
        }
        dataService.getGeoPointList(new LoadListCallbacks(), loaderStrategy);
    }

    public void reloadList(MapLoaderStrategy loaderStrategy) {
        // An empty or null stored time is passed as null to the data service.
        final String time = GeoPointPreferences.getGeoPointsServerUpdateTimeSync(getMVPView().getContext());
        dataService.reloadGeoPointList(new ForceReloadCallbacks(), TextUtils.isEmpty(time) ? null : time, loaderStrategy);
    }

    public void startUpdateLocation() {
        final Location location = LocationUtils.getLocation(getDataService().getContext());

        // A known location is used only when it is accurate to 30 metres. Otherwise, including
        // when the location is null, the main office location is used with the extra true flag.
        if (location != null && location.getAccuracy() <= 30.0F) {
            GeoPointOrderUpdateService.startUpdateLocation(getDataService().getContext(), location);
        } else {
            GeoPointOrderUpdateService.startUpdateLocation(getDataService().getContext(), LocationUtils.getMainOfficeLocation(), true);
        }
    }

    public void updateDiff(MapLoaderStrategy loaderStrategy) {
        final String time = GeoPointPreferences.getGeoPointsServerUpdateTimeSync(getMVPView().getContext());
        dataService.updateDiff(new ReloadListCallbacks(), TextUtils.isEmpty(time) ? null : time, loaderStrategy);
    }

    /**
     * Shows FIRST progress on start, and on error or finish stops both the FIRST and the untyped
     * progress; a null result is not delivered and triggers no diff.
     */
    private class LoadListCallbacks extends GeoPointsListCallbacks {

        protected LoadListCallbacks() {
            super(getMVPView());
        }

        @Override
        public void onError(ReasonException exception) {
            getMVPView().onStopProgress(GeoPointsListView.ProgressType.FIRST);
            getMVPView().onStopProgress();
        }

        @Override
        public void onStart() {
            getMVPView().onStartProgress(GeoPointsListView.ProgressType.FIRST);
        }

        @Override
        public void onFinish(GeoPointUIResponse response) {
            if (isReleased()) {
                return;
            }
            getMVPView().onStopProgress(GeoPointsListView.ProgressType.FIRST);
            getMVPView().onStopProgress();
            if (response == null) {
                return;
            }
            getMVPView().onGeoPointsLoadFinish(response);
            if (awaitingDiff) {
                // The diff uses the view's current strategy, which may differ from the one passed
                // to loadList.
                updateDiff(getMVPView().getMapLoaderStrategy());
                awaitingDiff = false;
            }
        }
    }

    /**
     * Forced reload that uses RELOAD progress; its finish also runs the base finish, which stops
     * FIRST progress, delivers the result and may trigger the one-time diff.
     */
    private class ForceReloadCallbacks extends LoadListCallbacks {
        @Override
        public void onError(ReasonException exception) {
            getMVPView().onStopProgress(GeoPointsListView.ProgressType.RELOAD);
            getMVPView().onStopProgress();
        }

        @Override
        public void onStart() {
            getMVPView().onStartProgress(GeoPointsListView.ProgressType.RELOAD);
        }

        @Override
        public void onFinish(GeoPointUIResponse response) {
            if (isReleased()) {
                return;
            }
            // The reorder and both status update times are cleared before the forced status update
            // is requested.
            clearLastReorder();

            GeoPointPreferences.removeAtmUpdateTime(getMVPView().getContext());
            GeoPointPreferences.removeOfficeUpdateTime(getMVPView().getContext());
            GeoPointStatusUpdateService.forceUpdateStatus(getMVPView().getContext());

            // The RELOAD stop is sent here and not in the base onFinish, which stops only the FIRST
            // progress and progress without a type.
            getMVPView().onStopProgress(GeoPointsListView.ProgressType.RELOAD);
            getMVPView().onStopProgress();

            super.onFinish(response);
        }
    }

    /**
     * Callbacks for updateDiff: RELOAD progress on start; on finish only the untyped progress is
     * stopped and a null result is ignored.
     */
    class ReloadListCallbacks extends GeoPointsListCallbacks {
        protected ReloadListCallbacks() {
            super(getMVPView());
        }

        @Override
        public void onError(ReasonException exception) {
            getMVPView().onStopProgress(GeoPointsListView.ProgressType.RELOAD);
            getMVPView().onStopProgress();
        }

        @Override
        public void onStart() {
            getMVPView().onStartProgress(GeoPointsListView.ProgressType.RELOAD);
        }

        @Override
        public void onFinish(GeoPointUIResponse response) {
            if (isReleased()) {
                return;
            }
            getMVPView().onStopProgress();
            if (response != null) {
                getMVPView().onGeoPointsLoadFinish(response);
            }
        }
    }
}
