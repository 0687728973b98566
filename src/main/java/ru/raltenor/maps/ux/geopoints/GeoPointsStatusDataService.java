/*
 * Sends status-refresh requests for groups of ATMs and offices. Each method pairs a request built
 * from the given ids with its matching handler and passes both, with the caller's callbacks, to
 * the inherited request method, so results come back as GeoPointUIResponse.
 */
package ru.raltenor.maps.ux.geopoints;

import java.util.List;

import ru.raltenor.base.mvp.DataCallbacks;
import ru.raltenor.base.mvp.LoaderAccess;
import ru.raltenor.maps.base.LegalDataService;
import ru.raltenor.maps.services.handlers.impl.AtmStatusHandler;
import ru.raltenor.maps.services.handlers.impl.OfficeStatusHandler;
import ru.raltenor.maps.services.requests.impl.AtmStatusRequest;
import ru.raltenor.maps.services.requests.impl.OfficeStatusRequest;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

/**
 * Сервис загрузки данных для обработки статуса банкоматов и офисов
 */
public class GeoPointsStatusDataService extends LegalDataService {
    public GeoPointsStatusDataService(LoaderAccess loaderAccess) {
        // The loader access is handed to the base service, which runs the requests.
        super(loaderAccess);
    }

    /**
     * Актуализировать статус группы банкоматов
     */
    public void updateAtmStatus(DataCallbacks<GeoPointUIResponse, Void> callbacks, List<String> geoIds) {
        // The ids are passed as strings, in the caller's order.
        AtmStatusRequest req = new AtmStatusRequest(geoIds);
        AtmStatusHandler handler = new AtmStatusHandler();
        request(req, handler, callbacks);
    }
    /**
     * Актуализация статуса офисов
     */
    public void updateOfficeStatus(DataCallbacks<GeoPointUIResponse, Void> callbacks, List<String> geoIds) {
        // Same flow as updateAtmStatus, using the office request and handler; results reach the
        // same type of callbacks.
        OfficeStatusRequest req = new OfficeStatusRequest(geoIds, false, false);
        OfficeStatusHandler handler = new OfficeStatusHandler();
        request(req, handler, callbacks);
    }
}
