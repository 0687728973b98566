/*
 * Binds the multi-insert response handler to the geo-points content provider. Save hooks are
 * handed to a SaveResponseHandleController that raises server errors as exceptions, and table URIs
 * and the authority come from DbGeoPoints.
 */
package ru.raltenor.maps.services.handlers;

import android.net.Uri;

import ru.raltenor.base.services.handlers.ResponseMultipleInsertHandler;
import ru.raltenor.maps.providers.DbGeoPoints;

/**
 * Обработчик ответов сервера
 * @param <Response> тип результата обработки
 */
public abstract class GeoRespMultInsertHandler<Response> extends ResponseMultipleInsertHandler<Response> {
    /**
     * Keeps a reference to this handler so error messages can use its request and context.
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
