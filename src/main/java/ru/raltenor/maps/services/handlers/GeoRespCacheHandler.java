/*
 * Binds the cache-style response handler to the geo-points content provider. Save hooks go to a
 * SaveResponseHandleController, which throws on server-reported errors before saving, and URIs and
 * the authority come from DbGeoPoints.
 */
package ru.raltenor.maps.services.handlers;

import android.net.Uri;

import ru.raltenor.base.services.handlers.ResponseCacheHandler;
import ru.raltenor.maps.providers.DbGeoPoints;

/**
 * Обработчик ответов сервера
 * @param <Response> тип результата обработки
 */
public abstract class GeoRespCacheHandler<Response> extends ResponseCacheHandler<Response> {
    /**
     * Built with this handler so the controller can read its request and context when it composes
     * an error.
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
