package ru.raltenor.maps.ux.geopoints.list;

import ru.raltenor.maps.base.OnFinishDataCallbacks;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

/**
 * Callbacks of the geo point list requests; progress and errors go to the list view.
 */
public abstract class GeoPointsListCallbacks extends OnFinishDataCallbacks<GeoPointUIResponse> {

    public final GeoPointsListView listView;

    public GeoPointsListCallbacks(GeoPointsListView listView) {
        super(listView);
        this.listView = listView;
    }
}
