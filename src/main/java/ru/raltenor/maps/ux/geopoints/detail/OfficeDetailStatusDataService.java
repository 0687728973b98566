/*
 * Starts the requests behind the office detail screens, each keyed by the office id turned into a
 * string and answered through the given DataCallbacks. All three go through the inherited request
 * method with a handler built for that id, and only the status update also passes an explicit
 * request object.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import java.util.ArrayList;

import ru.raltenor.base.mvp.DataCallbacks;
import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.maps.base.LegalDataService;
import ru.raltenor.maps.services.handlers.impl.OfficeGetDetailStatusHandler;
import ru.raltenor.maps.services.handlers.impl.ServiceLinksOfficeHandler;
import ru.raltenor.maps.services.requests.impl.OfficeStatusRequest;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.maps.ui.uiresponse.ServiceUIResponse;

public class OfficeDetailStatusDataService extends LegalDataService {
    public OfficeDetailStatusDataService(LoaderAccess loaderAccess) {
        super(loaderAccess);
    }

    /**
     * No request object is passed here; only the handler gets the id. A null officeId becomes the
     * string "null" through String.valueOf.
     */
    public void getOfficeInfo(DataCallbacks<GeoPointUIResponse, Void> callbacks, Long officeId) {
        request(null, new OfficeGetDetailStatusHandler(String.valueOf(officeId), false), callbacks);
    }

    public void loadOfficeServices(DataCallbacks<ServiceUIResponse, Void> callbacks, Long officeId) {
        request(null, new ServiceLinksOfficeHandler(String.valueOf(officeId)), callbacks);
    }

    public void updateSingleOfficeStatus(DataCallbacks<GeoPointUIResponse, Void> callbacks, Long officeId) {
        // The status request takes a list, here holding a single id (42 gives ["42"]), and the
        // handler is built with the same id.
        ArrayList<String> list = new ArrayList<>();
        list.add(String.valueOf(officeId));
        request(new OfficeStatusRequest(list, true, true), new OfficeGetDetailStatusHandler(String.valueOf(officeId)), callbacks);
    }


}
