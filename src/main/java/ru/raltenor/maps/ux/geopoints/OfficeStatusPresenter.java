/*
 * Asks the status data service to refresh office statuses for a list of ids, and tells the view
 * when a non-null response arrives while the presenter is still active.
 */
package ru.raltenor.maps.ux.geopoints;

import java.util.ArrayList;

import ru.raltenor.base.mvp.Presenter;
import ru.raltenor.maps.base.OnFinishDataCallbacks;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

public class OfficeStatusPresenter extends Presenter<GeoPointUpdateStatusServiceView, GeoPointsStatusDataService> {

    public OfficeStatusPresenter(GeoPointsStatusDataService dataService,
                                 GeoPointUpdateStatusServiceView mvpView) {
        super(dataService, mvpView);
    }

    public void updateOfficesStatus(ArrayList<String> officeIds) {
        dataService.updateOfficeStatus(new OnFinishDataCallbacks<GeoPointUIResponse>(getMVPView()) {
            @Override
            public void onFinish(GeoPointUIResponse response) {
                // Skips the view callback once the presenter is released, so a late response does
                // not touch a view that has gone away.
                if (!isReleased() && response!=null)
                    getMVPView().onUpdateOfficeStatusFinish(null);
            }

            @Override
            public void onStart() {
            }
        }, officeIds);
    }


}
