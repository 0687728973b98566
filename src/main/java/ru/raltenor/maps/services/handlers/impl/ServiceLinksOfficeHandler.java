/*
 * Reads the service links of one office from the database and maps each joined row into a
 * ServiceLinkJoinServiceItem for the UI. It always asks for database-first loading, and its
 * saveResponse stores nothing.
 */
package ru.raltenor.maps.services.handlers.impl;

import android.database.Cursor;
import android.net.Uri;

import ru.raltenor.base.providers.DatabaseTableGenerator;
import ru.raltenor.base.services.handlers.ResponseClass;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.handlers.GeoRespMultBatchHandler;
import ru.raltenor.maps.services.responses.geopoints.OfficeStatusResponse;
import ru.raltenor.maps.services.responses.geopoints.ServiceLinkJoinServiceItem;
import ru.raltenor.maps.ui.uiresponse.ServiceUIResponse;

/**
 * Обработчик связи сервиса и видом услуги из БД
 */
@ResponseClass(remoteResponseClass = OfficeStatusResponse.class)
public class ServiceLinksOfficeHandler extends GeoRespMultBatchHandler<ServiceUIResponse> {

    public final String officeId;

    public ServiceLinksOfficeHandler(String id) {
        officeId = id;
    }

    /**
     * An empty result still returns a response with serviceItems left unassigned; the finally
     * block closes the cursor on both paths.
     */
    @Override
    public ServiceUIResponse loadFromCache() {
        Cursor curs = null;
        ServiceUIResponse serviceUIResponse = new ServiceUIResponse();
        try {
            curs = queryServiceLinksCursor();
            if (isCursorEmpty(curs)) {
                return serviceUIResponse;
            }
            // The array is sized to the row count and filled by a do-while, which reads the
            // current row before moving on. So the cursor must already sit on the first row once
            // isCursorEmpty returns false.
            serviceUIResponse.serviceItems = new ServiceLinkJoinServiceItem[curs.getCount()];
            int i = 0;
            do {
                // A generator for the joined entity class is created for each row and maps the
                // cursor's current row.
                DatabaseTableGenerator generator = createDatabaseTableGenerator(ServiceLinkJoinServiceItem.class);
                ServiceLinkJoinServiceItem serviceEntity = (ServiceLinkJoinServiceItem) generator.map(curs);
                serviceUIResponse.serviceItems[i] = serviceEntity;
                i++;
            } while (curs.moveToNext());
        }
        finally {
            closeCursor(curs);
        }
        return serviceUIResponse;
    }

    @Override
    public void saveResponse(Object serviceResponse) {
    }

    @Override
    public boolean needFirstLoadDataFromDB() {
        return true;
    }

    public final Cursor queryServiceLinksCursor() {
        Uri uri = DbGeoPoints.buildServiceLinksUri(officeId);
        Cursor curs = query(uri, null, null, null, null);
        return curs;
    }

}
