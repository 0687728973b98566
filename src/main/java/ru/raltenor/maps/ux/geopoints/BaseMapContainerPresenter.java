/*
 * Starts a geo-point update for its map view. When the update finishes, it stops the view's
 * progress, signals onFinish, and triggers the status and location-order updates.
 */
package ru.raltenor.maps.ux.geopoints;

import android.text.TextUtils;

import ru.raltenor.base.mvp.Presenter;
import ru.raltenor.maps.base.OnFinishDataCallbacks;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.services.GeoPointOrderUpdateService;
import ru.raltenor.maps.services.GeoPointStatusUpdateService;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

public class BaseMapContainerPresenter extends Presenter<BaseMapContainerView, BaseMapContainerDataService> {

    public BaseMapContainerPresenter(BaseMapContainerDataService dataService, BaseMapContainerView MVPView) {
        super(dataService, MVPView);
    }

    public void updateGeoPoints() {
        getMVPView().onStartProgress();
        // An empty or null stored time is sent as null, so the request never carries an empty
        // string.
        String serverUpdateTime = GeoPointPreferences.getGeoPointsServerUpdateTimeSync(getMVPView().getContext());

        getDataService().updateGeoPoints(new UpdateGeoPointsCallback(), TextUtils.isEmpty(serverUpdateTime) ? null : serverUpdateTime);
    }

    public class UpdateGeoPointsCallback extends OnFinishDataCallbacks<GeoPointUIResponse> {

        public UpdateGeoPointsCallback() {
            super(BaseMapContainerPresenter.this.getMVPView());
        }

        @Override
        public void onFinish(GeoPointUIResponse linkUIResponse) {
            // The response is not read. Finishing always stops progress, notifies the view, then
            // asks both services to update using the view's context.
            getMVPView().onStopProgress();
            getMVPView().onFinish();

            GeoPointStatusUpdateService.forceUpdateStatus(getMVPView().getContext());
            GeoPointOrderUpdateService.updateLastLocation(getMVPView().getContext());
        }

        @Override
        public void onStart() {
        }
    }
}
