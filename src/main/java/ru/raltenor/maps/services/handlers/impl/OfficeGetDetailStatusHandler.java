/*
 * Serves one office's stored row for a detail view, reusing the status download of
 * OfficeStatusHandler. preferRemote chooses whether the database is read before the server, and
 * loadFromCache hands back the office row as an open cursor.
 */
package ru.raltenor.maps.services.handlers.impl;

import android.database.Cursor;
import android.net.Uri;

import ru.raltenor.base.services.handlers.ResponseClass;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.responses.geopoints.OfficeStatusResponse;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;

@ResponseClass(remoteResponseClass = OfficeStatusResponse.class)
public class OfficeGetDetailStatusHandler extends OfficeStatusHandler {

    public final String officeId;
    /**
     * Null defers to the parent's freshness check; both constructors set a value, so null arises
     * only if the public field is reassigned.
     */
    public Boolean preferRemote = null;

    /**
     * Defaults to reading from the server first.
     */
    public OfficeGetDetailStatusHandler(String id) {
        super();
        officeId = id;
        preferRemote = true;
    }

    /**
     * @param preferRemote true - сначала берем данные с сервера
     */
    public OfficeGetDetailStatusHandler(String id, boolean preferRemote) {
        super();
        officeId = id;
        this.preferRemote = preferRemote;
    }


    @Override
    public boolean needFirstLoadDataFromDB() {
        if (preferRemote == null) {
            return super.needFirstLoadDataFromDB();
        }
        else {
            return !preferRemote;
        }
    }

    @Override
    public GeoPointUIResponse loadFromCache() {
        // An empty cursor is closed here and null returned; otherwise the cursor stays open inside
        // the response, and whoever consumes the response must close it.
        Cursor curs = queryOfficeCursor();
        if (isCursorEmpty(curs)) {
            closeCursor(curs);
            return null;
        }
        GeoPointUIResponse uiResponse = new GeoPointUIResponse();
        uiResponse.geoPointCursor = curs;
        return uiResponse;
    }

    public final Cursor queryOfficeCursor() {
        Uri uri = DbGeoPoints.buildOfficeUri(officeId);
        Cursor curs = query(uri, null, null, null, null);
        return curs;
    }
}
