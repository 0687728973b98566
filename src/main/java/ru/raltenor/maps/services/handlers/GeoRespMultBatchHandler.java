/*
 * Binds the batch-writing response handler to the geo-points content provider. Before and after
 * saving, the response passes through a SaveResponseHandleController that throws on
 * server-reported errors, and tables map to URIs through DbGeoPoints.
 */
package ru.raltenor.maps.services.handlers;

import android.net.Uri;

import ru.raltenor.base.services.handlers.ResponseMultipleBatchHandler;
import ru.raltenor.maps.providers.DbGeoPoints;

/**
 * Обработчик ответов сервера
 * @param <Response> тип результата обработки
 */
public abstract class GeoRespMultBatchHandler<Response> extends ResponseMultipleBatchHandler<Response> {

    /**
     * Holds this handler so errors can carry its request URL, body parameters and context strings.
     */
    public SaveResponseHandleController saveResponseHandler = new SaveResponseHandleController(this);

    @Override
    public void afterSaveResponse(Object response) {
        saveResponseHandler.afterSaveResponse(response);
    }

    @Override
    public void beforeSaveResponse(Object response) {
        saveResponseHandler.beforeSaveResponse(response);
    }

    @Override
    public Uri createUri(Class table) {
        return DbGeoPoints.createUri(table);
    }

    @Override
    public String getAuthority() {
        return DbGeoPoints.AUTHORITY;
    }
}
