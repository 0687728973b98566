/*
 * Loads the geo-point list for the map view. loadList shows progress and asks the data service for
 * data; the callback stops progress and passes the result's cursor to the view. Both steps return
 * early once the presenter is released, so the view is not touched after release.
 */
package ru.raltenor.maps.ux.geopoints.map;

import ru.raltenor.base.mvp.Presenter;
import ru.raltenor.maps.base.OnFinishDataCallbacks;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.maps.ux.geopoints.list.MapLoaderStrategy;

public class GeoPointsMapPresenter extends Presenter<GeoPointsMapView,GeoPointsMapDataService> {
    public GeoPointsMapPresenter(GeoPointsMapDataService dataService, GeoPointsMapView mpvView) {
        super(dataService, mpvView);
    }


    public void loadList(MapLoaderStrategy loaderStrategy) {
        if (isReleased())
            return;

        getMVPView().onStartProgress();

        dataService.getAccList(new ListLoadCallbacks(), loaderStrategy);

    }

    public class ListLoadCallbacks extends OnFinishDataCallbacks<GeoPointUIResponse> {
        public ListLoadCallbacks() {
            super(GeoPointsMapPresenter.this.getMVPView());
        }

        @Override
        public void onFinish(GeoPointUIResponse response) {
            if (GeoPointsMapPresenter.this.isReleased())
                return;

            GeoPointsMapPresenter.this.getMVPView().onStopProgress();

            // A null response only stops progress, and the view keeps its current data.
            if (response != null)
                GeoPointsMapPresenter.this.getMVPView().updateList(response.geoPointCursor);

        }
    }

}
