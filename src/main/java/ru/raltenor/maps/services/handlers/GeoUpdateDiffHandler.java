/*
 * Saves a geo-objects response the way GeoPointsHandler does, but always asks the server first,
 * and records when the server sent nothing so that the later cached read is skipped.
 */
package ru.raltenor.maps.services.handlers;

import ru.raltenor.base.services.handlers.ResponseClass;
import ru.raltenor.maps.services.handlers.impl.GeoPointsHandler;
import ru.raltenor.maps.services.responses.geopoints.ObjectsResponse;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.maps.ux.geopoints.list.MapLoaderStrategy;

/**
 * Обработчик ответов сервера
 */
@ResponseClass(remoteResponseClass = ObjectsResponse.class)
public class GeoUpdateDiffHandler extends GeoPointsHandler {
    /**
     * Set once a response arrives with no ATMs, offices, services or service links. It is never
     * reset, so every later loadFromCache on this instance returns null.
     */
    public boolean noData = false;

    public GeoUpdateDiffHandler(MapLoaderStrategy strategy) {
        // Passing true makes needFirstLoadDataFromDB return false, so the database is not read
        // before the request.
        super(true, strategy);
    }

    @Override
    public void saveResponse(Object response) {
        ObjectsResponse objectsResponse = (ObjectsResponse) response;
        // A list counts as empty when it is null or has size zero, and all four must be empty. For
        // example, one office with the other lists null leaves noData false.
        if ((objectsResponse.atmList == null || objectsResponse.atmList.isEmpty()) && (objectsResponse.offices == null || objectsResponse.offices.isEmpty())
                && (objectsResponse.services == null || objectsResponse.services.isEmpty()) && (objectsResponse.serviceLinks == null
                || objectsResponse.serviceLinks.isEmpty())) {
            noData = true;
        }
        // Saving still runs for an empty response.
        super.saveResponse(response);
    }

    @Override
    public GeoPointUIResponse loadFromCache() {
        if (noData) {
            return null;
        }
        return super.loadFromCache();
    }
}
