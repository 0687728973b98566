/*
 * Loads one office's details or refreshes its status through OfficeDetailStatusDataService, then
 * hands the view a GeoPoint built from the first row of the returned cursor. Both public calls
 * share OfficeInfoCallback, so both results reach the view through onUpdateOfficeStatusFinish.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import ru.raltenor.base.mvp.Presenter;
import ru.raltenor.base.providers.DatabaseTableGenerator;
import ru.raltenor.maps.base.OnFinishDataCallbacks;
import ru.raltenor.maps.providers.tablegenerators.GeoDbTableGenerator;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

public class OfficeDetailStatusPresenter extends Presenter<GeoPointOfficeDetailsView, OfficeDetailStatusDataService> {
    public OfficeDetailStatusPresenter(OfficeDetailStatusDataService dataService,
                                       GeoPointOfficeDetailsView officeDetailsView) {
        super(dataService, officeDetailsView);
    }

    /**
     * Maps only the first row, so callers must rule out an empty cursor first, as onFinish does.
     */
    private GeoPoint mapGeoPoint(GeoPointUIResponse uiResponse) {
        DatabaseTableGenerator geoDbTableGenerator = new GeoDbTableGenerator(GeoPoint.class);
        uiResponse.geoPointCursor.moveToFirst();
        return (GeoPoint)geoDbTableGenerator.map(uiResponse.geoPointCursor);
    }

    public void getOfficeInfo(Long officeId) {
        dataService.getOfficeInfo(new OfficeInfoCallback(), officeId);
    }

    /**
     * Unlike getOfficeInfo, this shows progress; the callback stops it in either case.
     */
    public void updateSingleOfficeStatus(Long officeId) {
        getMVPView().onStartProgress();
        dataService.updateSingleOfficeStatus(new OfficeInfoCallback(), officeId);
    }

    private class OfficeInfoCallback extends OnFinishDataCallbacks<GeoPointUIResponse> {
        public OfficeInfoCallback() {
            super(getMVPView());
        }

        @Override
        public void onFinish(GeoPointUIResponse response) {
            getMVPView().onStopProgress();
            // An empty cursor ends here after progress has stopped, so the view gets no geo point.
            if (response.isEmptyGeoPointCursor()) {
                return;
            }

            GeoPoint geoPoint = mapGeoPoint(response);
            getMVPView().onUpdateOfficeStatusFinish(geoPoint);

            // The response is closed only after the geo point has been mapped out of its cursor.
            response.close();
        }

        // Ничего не делаем при старте загрузки
        @Override
        public void onStart() {
        }
    }
}
