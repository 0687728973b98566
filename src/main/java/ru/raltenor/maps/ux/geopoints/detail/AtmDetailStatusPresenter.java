/*
 * Drives the ATM details view. It starts the progress indicator, asks `AtmDetailStatusDataService`
 * for one ATM's status, and maps the first row of the returned cursor to a `GeoPoint` for the
 * view. `getAtmInfo` and `updateSingleAtmStatus` take the same path, and both finish in
 * `StatusCallbacks`.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import ru.raltenor.base.mvp.Presenter;
import ru.raltenor.base.providers.DatabaseTableGenerator;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.maps.base.OnFinishDataCallbacks;
import ru.raltenor.maps.providers.tablegenerators.GeoDbTableGenerator;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

public class AtmDetailStatusPresenter extends Presenter<GeoPointAtmDetailsView, AtmDetailStatusDataService> {

    public AtmDetailStatusPresenter(AtmDetailStatusDataService dataService,
                                    GeoPointAtmDetailsView mvpView) {
        super(dataService, mvpView);
    }

    public void getAtmInfo(Long id) {
        getMVPView().onStartProgress();
        dataService.updateSingleAtmStatus(new StatusCallbacks(), id);
    }

    public void updateSingleAtmStatus(Long id) {
        getMVPView().onStartProgress();
        dataService.updateSingleAtmStatus(new StatusCallbacks(), id);
    }

    /**
     * Moves the cursor to its first row before mapping, so only that row becomes the `GeoPoint`;
     * callers check first that the cursor is not empty.
     */
    public final GeoPoint mapGeoPoint(GeoPointUIResponse response) {
        DatabaseTableGenerator geoDbTableGenerator = new GeoDbTableGenerator(GeoPoint.class);
        response.geoPointCursor.moveToFirst();
        GeoPoint geoPoint = (GeoPoint) geoDbTableGenerator.map(response.geoPointCursor);
        return geoPoint;
    }

    public class StatusCallbacks extends OnFinishDataCallbacks<GeoPointUIResponse> {

        public StatusCallbacks() {
            super(AtmDetailStatusPresenter.this.getMVPView());
        }

        @Override
        public void onFinish(GeoPointUIResponse response) {
            // Progress stops before the checks, so a null or empty response still hides the
            // indicator.
            getMVPView().onStopProgress();
            if (response == null || response.isEmptyGeoPointCursor())
                return;

            getMVPView().onUpdateAtmStatusFinish(mapGeoPoint(response));
            // The response is closed only after its cursor has been mapped, since `mapGeoPoint`
            // reads from it.
            response.close();
        }

        @Override
        public void onError(ReasonException exception) {
            // Errors only stop the progress indicator; the view receives no status update.
            requestCallbacks.onStopProgress();
        }

        @Override
        public void onStart() {
        }
    }
}
