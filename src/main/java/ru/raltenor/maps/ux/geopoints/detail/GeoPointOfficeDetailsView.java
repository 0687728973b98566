/*
 * MVP view contract for office details: it inherits the progress and state hooks and receives a
 * GeoPoint when an office info load or status update ends.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import ru.raltenor.base.mvp.RequestCallbacks;
import ru.raltenor.base.mvp.SerializeState;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;

public interface GeoPointOfficeDetailsView extends RequestCallbacks, SerializeState {
    void onOfficeInfoLoadFinish(GeoPoint geoPoint);
    void onUpdateOfficeStatusFinish(GeoPoint geoPoint);
}
