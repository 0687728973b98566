/*
 * Callbacks for a view that updates geo point status: separate completion hooks for ATMs and
 * offices receive the previous GeoPoint, plus a general finish.
 */
package ru.raltenor.maps.ux.geopoints;

import ru.raltenor.base.mvp.RequestCallbacks;
import ru.raltenor.base.mvp.SerializeState;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;

public interface GeoPointUpdateStatusServiceView extends RequestCallbacks, SerializeState {

    void onFinish();

    void onUpdateAtmStatusFinish(GeoPoint oldGeoPoint);

    void onUpdateOfficeStatusFinish(GeoPoint oldGeoPoint);
}
