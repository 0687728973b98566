/*
 * Callbacks the ATM details presenter uses to deliver the loaded ATM info and the updated status,
 * each as a geo point.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import ru.raltenor.base.mvp.RequestCallbacks;
import ru.raltenor.base.mvp.SerializeState;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;

public interface GeoPointAtmDetailsView extends RequestCallbacks, SerializeState {

    void onAtmInfoLoadFinish(GeoPoint geoPoint);

    void onUpdateAtmStatusFinish(GeoPoint geoPoint);
}
