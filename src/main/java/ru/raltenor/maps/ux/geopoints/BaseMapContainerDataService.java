/*
 * Runs the geo-points update: builds a GeoPointsUpdateRequest from the last server update time and
 * passes it, with an ObjectsHandler, to the inherited request call, which reports to the given
 * callbacks.
 */
package ru.raltenor.maps.ux.geopoints;

import ru.raltenor.base.mvp.DataCallbacks;
import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.maps.base.LegalDataService;
import ru.raltenor.maps.services.handlers.impl.ObjectsHandler;
import ru.raltenor.maps.services.requests.impl.GeoPointsUpdateRequest;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

public class BaseMapContainerDataService extends LegalDataService {

    public BaseMapContainerDataService(LoaderAccess loaderAccess) {
        super(loaderAccess);
    }

    public void updateGeoPoints(DataCallbacks<GeoPointUIResponse, Void> callbacks, String serverUpdateTime) {
        request(new GeoPointsUpdateRequest(serverUpdateTime), new ObjectsHandler(), callbacks);
    }
}
