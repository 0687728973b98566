/*
 * View contract that receives the loaded geo-point cursor, plus inherited state and request hooks.
 */
package ru.raltenor.maps.ux.geopoints.map;

import android.database.Cursor;

import ru.raltenor.base.mvp.RequestCallbacks;
import ru.raltenor.base.mvp.SerializeState;

public interface GeoPointsMapView extends SerializeState, RequestCallbacks {

    void updateList(Cursor cursorLegals);

}
