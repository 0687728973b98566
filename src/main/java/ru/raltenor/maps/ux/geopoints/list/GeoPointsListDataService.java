package ru.raltenor.maps.ux.geopoints.list;

import ru.raltenor.base.mvp.DataCallbacks;
import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.maps.base.LegalDataService;
import ru.raltenor.maps.services.handlers.GeoUpdateDiffHandler;
import ru.raltenor.maps.services.handlers.impl.GeoPointsHandler;
import ru.raltenor.maps.services.requests.impl.GeoPointsRequest;
import ru.raltenor.maps.services.requests.impl.GeoPointsUpdateRequest;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

/**
 * Requests of the geo point list. Every request answers with the points the strategy selects from
 * the database.
 */
public class GeoPointsListDataService extends LegalDataService {

    public GeoPointsListDataService(LoaderAccess loaderAccess) {
        super(loaderAccess);
    }

    /**
     * Reads the stored points; the server is asked only when the handler finds nothing to return.
     */
    public void getGeoPointList(DataCallbacks<GeoPointUIResponse, Void> callbacks, MapLoaderStrategy strategy) {
        request(new GeoPointsRequest(), new GeoPointsHandler(false, strategy), callbacks);
    }

    /**
     * Loads the points changed on the server since serverUpdateTime (all points when null), saves
     * them and returns the list.
     */
    public void reloadGeoPointList(DataCallbacks<GeoPointUIResponse, Void> callbacks, String serverUpdateTime, MapLoaderStrategy strategy) {
        request(new GeoPointsUpdateRequest(serverUpdateTime), new GeoPointsHandler(true, strategy), callbacks);
    }

    /**
     * Same request as reloadGeoPointList, but the result is null when the server reports no
     * changes, so the shown list is kept.
     */
    public void updateDiff(DataCallbacks<GeoPointUIResponse, Void> callbacks, String serverUpdateTime, MapLoaderStrategy strategy) {
        request(new GeoPointsUpdateRequest(serverUpdateTime), new GeoUpdateDiffHandler(strategy), callbacks);
    }
}
