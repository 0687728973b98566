/*
 * Saves a full geo-objects response by handing it to ObjectsHandler, and reads points back through
 * a MapLoaderStrategy that supplies the URI, selection and arguments. The fromRemote flag decides
 * whether the database is read before the server is asked.
 */
package ru.raltenor.maps.services.handlers.impl;

import android.database.Cursor;

import ru.raltenor.base.services.handlers.ResponseClass;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.handlers.GeoRespCacheHandler;
import ru.raltenor.maps.services.responses.geopoints.ObjectsResponse;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.maps.ux.geopoints.list.MapLoaderStrategy;

/**
 * Обработчик ответов сервера
 */

@ResponseClass(remoteResponseClass = ObjectsResponse.class)
public class GeoPointsHandler extends GeoRespCacheHandler<GeoPointUIResponse> {
    public boolean fromRemote;

    public MapLoaderStrategy strategy;

    public GeoPointsHandler(boolean fromRemote, MapLoaderStrategy strategy) {
        this.fromRemote = fromRemote;
        this.strategy = strategy;
    }

    public final Cursor queryGeoPoints() {
        // Rows are ordered by the distanceFromMe column.
        return query(strategy.getContentUri(), null, strategy.getSelectionString(), strategy.getSelectionArgs(), "distanceFromMe");
    }

    @Override
    public String getAuthority() {
        return DbGeoPoints.AUTHORITY;
    }

    @Override
	public void saveResponse(Object response) {
        ObjectsResponse actualResp = (ObjectsResponse) response;
        // A new ObjectsHandler is made for each save and given this handler's context before
        // saving.
        ObjectsHandler objHandler = new ObjectsHandler(true);
        objHandler.setContext(getContext());
        objHandler.saveResponse(actualResp);
	}

    @Override
    public boolean needFirstLoadDataFromDB() {
        // With fromRemote true, the first database read is skipped.
        return !fromRemote;
    }

    @Override
	public GeoPointUIResponse loadFromCache() {
        Cursor cursor = queryGeoPoints();
        // Unlike the single-ATM handler, an empty result still returns a response object, with a
        // null cursor, so callers always get a non-null value.
        if (isCursorEmpty(cursor)) {
            closeCursor(cursor);
            cursor = null;
        }
        GeoPointUIResponse response = new GeoPointUIResponse();
        response.geoPointCursor = cursor;
        return response;
	}
}
