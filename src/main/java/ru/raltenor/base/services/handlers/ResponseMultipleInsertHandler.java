/*
 * Collects content values for one entity class and writes them with a single
 * ContentResolver.bulkInsert. It keeps its own list, URI and generator, separate from the batch
 * fields. newMultipleInsert must be called before adding rows.
 */
package ru.raltenor.base.services.handlers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.base.providers.DatabaseTableGenerator;

/**
 * Handler предназначен для большого массива вставок.
 * Использует bulkInsert.
 * @param <Response> Response который возвращает loadData
 */
public abstract class ResponseMultipleInsertHandler<Response> extends ResponseMultipleBatchHandler<Response> {

    public List<ContentValues> insertValues;

    public Uri insertUri;

    public DatabaseTableGenerator insertGenerator;


    public <R> void newMultipleInsert(Class<R> clazz) {
        if (insertValues == null) {
            insertValues = new ArrayList<>();
        }
        // Reusing the list means rows added but not applied before a new call are discarded.
        insertValues.clear();
        insertUri = createUri(clazz);
        insertGenerator = createDatabaseTableGenerator(clazz);
    }

    public void addToMultipleInsert(Object o) {
        insertValues.add(insertGenerator.createContentValues(o, false));
    }

    public int applyMultipleInsert() {
        ContentResolver contentResolver = getContext().getContentResolver();
        ContentValues[] array = insertValues.toArray(new ContentValues[insertValues.size()]);
        // bulkInsert returns the number of rows the provider reports as inserted.
        return contentResolver.bulkInsert(insertUri, array);
    }



}
