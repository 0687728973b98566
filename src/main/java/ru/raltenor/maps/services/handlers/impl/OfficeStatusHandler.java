/*
 * Downloads office statuses and writes them into GeoPoint rows while the JSON streams in, so
 * saveResponse has nothing left to do. remoteInputHandle reads the states array item by item,
 * turns each item into a partial GeoPoint keyed by office id, and queues it as an update. After
 * parsing it returns loadData(). remoteLoaded records that the parse finished, and from then on
 * loadFromCache returns an empty response instead of null.
 */
package ru.raltenor.maps.services.handlers.impl;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import ru.raltenor.base.services.handlers.ResponseClass;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.providers.DbGeoPoints;
import ru.raltenor.maps.services.handlers.GeoRespMultBatchHandler;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.services.responses.geopoints.OfficeStatusItem;
import ru.raltenor.maps.services.responses.geopoints.OfficeStatusResponse;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.project.DateUtils;

@ResponseClass(remoteResponseClass = OfficeStatusResponse.class)
public class OfficeStatusHandler extends GeoRespMultBatchHandler<GeoPointUIResponse> {

    /**
     * Set only when the top-level scan ends without an IO or parse error, including when no states
     * key was found; stays false otherwise.
     */
    public boolean remoteLoaded = false;

   public static final String NAME_STATES =  "states";

    public Gson gson = ParserUtils.newGson();

    @Override
    public String getAuthority() {
        return DbGeoPoints.AUTHORITY;
    }

    @Override
    public void saveResponse(Object response) {

    }

    @Override
    public boolean needFirstLoadDataFromDB() {
        // The database comes first only while the stored office sync time counts as current for
        // DateUtils.
        return DateUtils.isActualGeoPointStatus(GeoPointPreferences.getOfficeUpdateTimeSync(getContext()));
    }

    @Override
    public GeoPointUIResponse loadFromCache() {
        if (remoteLoaded) {
            return new GeoPointUIResponse();
        }
        else {
            return null;
        }
    }

    @Override
    public GeoPointUIResponse remoteInputHandle(InputStream in) {
        JsonReader reader = null;
        reader = new JsonReader(new InputStreamReader(in));
        try {
            // Scans the top level object for the "states" key and skips other values. Parsing
            // stops right after that array.
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (NAME_STATES.equals(key)) {
                    reader.beginArray();

                    // count tracks the items in the open batch: a batch is begun at count 0 and
                    // applied at 50. So 120 items are written as 50, 50 and a final 20 applied
                    // after the loop.
                    int count = 0;
                    while (reader.hasNext()) {
                        if (count == 0) {
                            newBatch(GeoPoint.class);
                        }
                        OfficeStatusItem cashDeskResponse = gson.fromJson(reader, OfficeStatusItem.class);
                        // Only the ids and the status fields are set on this point before it is
                        // queued as an update.
                        GeoPoint officePoint = new GeoPoint();
                        officePoint.office_id = cashDeskResponse.id;
                        officePoint.atm_id = 0L;
                        officePoint._id = officePoint.getPrimaryKey();
                        if (cashDeskResponse.workTime != null) {
                            officePoint.officeStatusWorkTime = gson.toJson(cashDeskResponse.workTime);
                        }
                        if (cashDeskResponse.images != null) {
                            officePoint.officeImages = gson.toJson(cashDeskResponse.images);
                        }
                        if (cashDeskResponse.rates != null) {
                            officePoint.officeRates = gson.toJson(cashDeskResponse.rates);
                        }
                        officePoint.officeCloseInTime = cashDeskResponse.closeInTime;
                        officePoint.officeStatus = cashDeskResponse.status;
                        addUpdateToBatch(officePoint);
                        count++;
                        if (count >= 50) {
                            applyBatch();
                            count = 0;
                        }
                    }
                    if (count > 0) {
                        applyBatch();
                    }

                    reader.endArray();
                    break;
                }
                else {
                    reader.skipValue();
                }
            }
            remoteLoaded = true;
        }
        catch (IOException | JsonParseException ex) {
            Logger.e(ex);
        }
        finally {
            // reader is assigned before the try, so it is never null here.
            try {
                reader.close();
            }
            catch (IOException ex) {
                Logger.e(ex);
            }
        }

        return loadData();
    }

}
