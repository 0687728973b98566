/*
 * Loads the status of a single ATM. It reuses AtmStatusHandler's stream parsing, reads back only
 * the row for atmId, and can force or skip the first database read.
 */
package ru.raltenor.maps.services.handlers.impl;

import android.database.Cursor;

import ru.raltenor.base.services.handlers.ResponseClass;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.responses.geopoints.AtmStatusResponse;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

/**
 * Обработчик ответов сервера
 */
@ResponseClass(remoteResponseClass = AtmStatusResponse.class)
public class AtmGetDetailStatusHandler extends AtmStatusHandler {
    /**
     * null defers to the inherited sync-time check. true skips the first database load, and false
     * forces it.
     */
    public Boolean dbLoadOverride = null;

    public final String atmId;

    public AtmGetDetailStatusHandler(String atmId) {
        this.atmId = atmId;
    }

    public AtmGetDetailStatusHandler(String atmId, boolean dbLoadOverride) {
        this.atmId = atmId;
        this.dbLoadOverride = dbLoadOverride;
    }

    public final Cursor queryAtmCursor() {
        // Only the URI picks the row: no projection, selection or sort order is passed.
        return query(DbGeoPoints.buildAtmUri(atmId), null, null, null, null);
    }

    @Override
    public boolean needFirstLoadDataFromDB() {
        //Если значение задано явно, оно определяет, грузить ли данные из базы
        if (dbLoadOverride == null) return super.needFirstLoadDataFromDB();
        return !dbLoadOverride;
    }

    @Override
    public GeoPointUIResponse loadFromCache() {
        Cursor cursor = queryAtmCursor();
        // An empty cursor is closed and null is returned. A non-empty cursor is handed over open,
        // so its consumer must close it.
        if (isCursorEmpty(cursor)) {
            closeCursor(cursor);
            return null;
        }
        GeoPointUIResponse response = new GeoPointUIResponse();
        response.geoPointCursor = cursor;
        return response;
    }
}
