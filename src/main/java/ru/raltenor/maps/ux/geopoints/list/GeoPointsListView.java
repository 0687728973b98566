/*
 * Contract for a screen listing geo points: it supplies its Context and the query strategy,
 * receives the loaded points, and is told when each kind of progress starts and stops.
 */
package ru.raltenor.maps.ux.geopoints.list;

import android.content.Context;

import ru.raltenor.base.mvp.RequestCallbacks;
import ru.raltenor.base.mvp.SerializeState;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

/**
 * Интерфейс View списка точек
 */
public interface GeoPointsListView extends SerializeState, RequestCallbacks {

    Context getContext();

    MapLoaderStrategy getMapLoaderStrategy();

    void onGeoPointsLoadFinish(GeoPointUIResponse geoPointsResponse);

    enum ProgressType {
        FIRST, RELOAD
    }

    void onStartProgress(ProgressType type);

    void onStopProgress(ProgressType type);

}
