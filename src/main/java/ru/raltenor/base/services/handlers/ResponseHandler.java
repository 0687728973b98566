/*
 * Turns a remote JSON response into the object the UI receives. Raw text is parsed with Gson into
 * the class named by the handler's @ResponseClass annotation. generateUiResponse then runs
 * beforeSaveResponse, saveResponse and afterSaveResponse in that order and returns loadData. By
 * default saveResponse keeps the parsed object in data and loadData casts it back. Cache
 * subclasses override both methods so that they go through a content provider, using createUri,
 * the query helpers and the per-class table generators cached here.
 */
package ru.raltenor.base.services.handlers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import ru.raltenor.base.providers.DatabaseTableGenerator;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.base.services.requests.BaseRequest;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.ParserUtils;

public abstract class ResponseHandler<Response> {

    public Object data;

    public Context context;
    
    public BaseRequest request;

    /**
     * Keyed by simple class name, so two entity classes with the same simple name in different
     * packages share one generator.
     */
    public Map<String, DatabaseTableGenerator> generatorCache = new HashMap<>();

    public abstract void beforeSaveResponse(Object response);

    public abstract void afterSaveResponse(Object parseResult);

    public abstract Uri createUri(Class clazz);

    public boolean isCursorEmpty(Cursor cursor) {
        // moveToFirst also positions a non-empty cursor on its first row, so callers can read it
        // right after this check.
        return cursor == null || !cursor.moveToFirst();
    }

    public Response generateUiResponse(Object parsResult) {
        beforeSaveResponse(parsResult);
        saveResponse(parsResult);
        afterSaveResponse(parsResult);
        // Returns loadData rather than the parsed object, so an overriding handler hands back what
        // it stored, not what it received.
        return loadData();
    }

    public void saveResponse(Object data) {
        this.data = data;
    }

    public Response loadData() {
        return (Response) data;
    }

    public void closeCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        cursor.close();

    }

    public Cursor query(Class clazz, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        Uri uri = createUri(clazz);
        return getContext().getContentResolver().query(uri,
                projection, selection, selectionArgs, sortOrder);
    }

    public Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        return getContext().getContentResolver().query(uri,
                projection, selection, selectionArgs, sortOrder);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public BaseRequest getRequest() {
        return request;
    }

    public void setRequest(BaseRequest request) {
        this.request = request;
    }

    public Gson newGson() {
        return ParserUtils.newGson();
    }

    public Object parse(String json) {
        // The annotation is read from the runtime class itself, since ResponseClass is not marked
        // @Inherited. On a handler without it, getAnnotation returns null and the next line
        // throws.
        ResponseClass annotation = getClass().getAnnotation(
                ResponseClass.class);
        Class remoteResponseClass = annotation.remoteResponseClass();
        return newGson().fromJson(json, remoteResponseClass);
    }

    public Response parseJsonFromInputStream(InputStream responseStream) {
        Gson gson = newGson();
        BufferedReader br = new BufferedReader(
                new InputStreamReader(responseStream));
        StringBuilder builder = new StringBuilder();
        String line;
        try {
            // Each line gets a trailing newline back. An IOException during the read is logged,
            // and whatever was read so far is still parsed.
            while ((line = br.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            Logger.e(e);
        }

        ResponseClass annotation = getClass().getAnnotation(ResponseClass.class);
        Class remoteResponseClass = annotation.remoteResponseClass();

        return generateUiResponse(gson.fromJson(builder.toString(), remoteResponseClass));
    }

    public boolean needFirstLoadDataFromDB() {
        return false;
    }

    public DatabaseTableGenerator createDatabaseTableGenerator(Class clazz) {
        if (generatorCache.containsKey(clazz.getSimpleName())) {
            return generatorCache.get(clazz.getSimpleName());
        } else {
            // The anonymous generator asks this handler for its URI, so the generator's table URI
            // follows any createUri override.
            DatabaseTableGenerator generator = new DatabaseTableGenerator(clazz) {
                @Override
                public Uri createUri() {
                    return ResponseHandler.this.createUri(getEntityClass());
                }
            };
            generatorCache.put(clazz.getSimpleName(), generator);
            return generator;
        }
    }

    public Response remoteInputHandle(InputStream inputStream) {

        try {
            // Read failures surface as ReasonException, the same unchecked type the executors
            // throw.
            return remoteInputHandle(ParserUtils.inputStreamToString(inputStream));
        } catch (IOException e) {
            throw new ReasonException(e);
        }
    }

    public Response remoteInputHandle(String data) {
        Logger.dJson("response", data);
        return generateUiResponse(parse(data));
    }

    public Response testHandle() {
        return null;
    }
}
