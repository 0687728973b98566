/*
 * Downloads ATM statuses and writes them to the geo-points provider while the JSON is still
 * streaming in. remoteInputHandle reads the states array item by item, turns each item into a
 * GeoPoint update and applies the updates in batches. It then sets statesLoaded, which lets
 * loadFromCache report success. The first database read happens only while DateUtils judges the
 * stored ATM sync time current.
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
import ru.raltenor.maps.services.responses.geopoints.AtmStatusItem;
import ru.raltenor.maps.services.responses.geopoints.AtmStatusResponse;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ui.uiresponse.GeoPointUIResponse;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.project.DateUtils;

/**
 * Обработчик ответов сервера
 */
@ResponseClass(remoteResponseClass = AtmStatusResponse.class)
public class AtmStatusHandler extends GeoRespMultBatchHandler<GeoPointUIResponse> {
	public static final String NAME_STATES = "states";
    public Gson gson = ParserUtils.newGson();

    public boolean statesLoaded = false;

    @Override
    public String getAuthority() {
        return DbGeoPoints.AUTHORITY;
    }

    @Override
    public boolean needFirstLoadDataFromDB() {
        return DateUtils.isActualGeoPointStatus(GeoPointPreferences.getAtmUpdateTimeSync(getContext()));
    }

    @Override
	public GeoPointUIResponse loadFromCache() {
        // A non-null empty response only signals that statuses were stored. Before a successful
        // parse this returns null.
        if (statesLoaded) return new GeoPointUIResponse();
		return null;
	}

	@Override
	public GeoPointUIResponse remoteInputHandle(InputStream is) {
		// For 120 items, batches of 50, 50 and 20 are applied, the last one by the check after the
		// loop.
		final int MAX_BATCH_COUNT = 50;
		JsonReader reader = new JsonReader(new InputStreamReader(is));
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals(NAME_STATES)) {
					reader.beginArray();
					int count = 0;
					while (reader.hasNext()) {
						// A batch is opened on the first item and after each flush, since count is
						// reset to 0.
						if (count == 0)
							newBatch(GeoPoint.class);
						
						AtmStatusItem statusItem = gson.fromJson(reader, AtmStatusItem.class);
						GeoPoint point = new GeoPoint();
						point.atm_id = statusItem.id;
						// office_id is zeroed before _id is taken from getPrimaryKey, so the key
						// is computed with office 0.
						point.office_id = 0L;
						point._id = point.getPrimaryKey();
						point.alive = statusItem.alive ? GeoPoint.TRUE_VALUE : GeoPoint.FALSE_VALUE;
						if (statusItem.notesInfo != null && statusItem.notesInfo.length > 0) {
							point.notesInfo = gson.toJson(statusItem.notesInfo);
						}
						addUpdateToBatch(point);
						count++;
						if (count >= MAX_BATCH_COUNT) {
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
				// Fields other than states are skipped whole.
				reader.skipValue();
			}
			// Also reached when the object has no states field. A parse or IO error skips this
			// step, leaving statesLoaded false, although batches applied earlier are already
			// written.
			statesLoaded = true;
		} catch (IOException | JsonParseException e) {
			Logger.e(e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				Logger.e(e);
			}
		}
		
		return loadData();
	}

	@Override
	public void saveResponse(Object response) {
		// Статусы сохраняются пакетами при разборе потока в remoteInputHandle
	}
	
}
