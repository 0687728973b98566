package ru.raltenor.maps.ui.uiresponse;

import android.database.Cursor;

import ru.raltenor.base.mvp.Closable;

/**
 * Result of the geo point handlers: a cursor over the points read from DbGeoPoints. The data
 * service closes it when a newer result replaces it or the presenter is released.
 */
public class GeoPointUIResponse implements Closable {

    public Cursor geoPointCursor;

    public GeoPointUIResponse() {
    }

    /**
     * True when there is no cursor, it is already closed or it has no rows.
     */
    public boolean isEmptyGeoPointCursor() {
        return geoPointCursor == null || geoPointCursor.isClosed() || geoPointCursor.getCount() <= 0;
    }

    @Override
    public void close() {
        if (geoPointCursor != null && !geoPointCursor.isClosed()) {
            geoPointCursor.close();
        }
    }
}
