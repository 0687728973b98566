/*
 * Sends a new GeoPointsRequest through the inherited request mechanism and reports a
 * GeoPointUIResponse to the given callbacks, using the given loader strategy. The two methods
 * differ only in the boolean given to GeoPointsHandler: false for getAccList, true for
 * reloadAccList.
 */
package ru.raltenor.maps.ux.geopoints.map;

import ru.raltenor.base.mvp.DataCallbacks;
import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.maps.base.LegalDataService;
import ru.raltenor.maps.services.handlers.impl.GeoPointsHandler;
import ru.raltenor.maps.services.requests.impl.GeoPointsRequest;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.maps.ux.geopoints.list.MapLoaderStrategy;

public class GeoPointsMapDataService extends LegalDataService {

    public GeoPointsMapDataService(LoaderAccess loaderAccess) {
        super(loaderAccess);
    }

    public void getAccList(DataCallbacks<GeoPointUIResponse, Void> callbacks, MapLoaderStrategy strategy) {

        request(new GeoPointsRequest(), new GeoPointsHandler(false, strategy), callbacks);

    }

    public void reloadAccList(DataCallbacks<GeoPointUIResponse, Void> callbacks, MapLoaderStrategy strategy) {

        request(new GeoPointsRequest(), new GeoPointsHandler(true, strategy), callbacks);

    }
}
