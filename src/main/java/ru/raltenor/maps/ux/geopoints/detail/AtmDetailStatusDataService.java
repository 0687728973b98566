/*
 * Fetches the live status of one ATM through the loader-backed `request` of `LegalDataService`.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import java.util.ArrayList;

import ru.raltenor.base.mvp.DataCallbacks;
import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.maps.base.LegalDataService;
import ru.raltenor.maps.services.handlers.impl.AtmGetDetailStatusHandler;
import ru.raltenor.maps.services.requests.impl.AtmStatusRequest;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

public class AtmDetailStatusDataService extends LegalDataService {

    public AtmDetailStatusDataService(LoaderAccess loaderAccess) {
        super(loaderAccess);
    }

    /**
     * Wraps the single id in a one-element string list for `AtmStatusRequest`, and passes the same
     * id as a string to the handler. For example, 42 becomes `["42"]` and `"42"`.
     */
    public void updateSingleAtmStatus(DataCallbacks<GeoPointUIResponse, Void> callbacks, Long atmId) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(String.valueOf(atmId));

        request(
                new AtmStatusRequest(ids),
                new AtmGetDetailStatusHandler(String.valueOf(atmId)),
                callbacks
        );
    }
}
