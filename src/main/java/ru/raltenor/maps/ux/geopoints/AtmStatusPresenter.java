/*
 * Asks the data service to update status for a list of ATM ids and tells the view when that
 * finishes, but only while the presenter is not released.
 */
package ru.raltenor.maps.ux.geopoints;

import java.util.ArrayList;

import ru.raltenor.base.mvp.Presenter;
import ru.raltenor.maps.base.OnFinishDataCallbacks;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

public class AtmStatusPresenter extends Presenter<GeoPointUpdateStatusServiceView, GeoPointsStatusDataService> {

    public AtmStatusPresenter(GeoPointsStatusDataService dataService, GeoPointUpdateStatusServiceView MVPView) {
        super(dataService, MVPView);
    }

    public void updateAtmStatus(ArrayList<String> atmIds) {
        if (!isReleased()) {
            dataService.updateAtmStatus(new OnFinishDataCallbacks<GeoPointUIResponse>(getMVPView()) {

                @Override
                public void onFinish(GeoPointUIResponse o) {
                    // The presenter can be released while the request runs. The release check is
                    // repeated here before the view is touched, and a null response is dropped.
                    if (isReleased() || o == null) return;

                    getMVPView().onUpdateAtmStatusFinish(null);
                }

                @Override
                public void onStart() {
                }
            }, atmIds);
        }
    }
}
