/*
 * Queues insert, update and delete operations for a single entity class and sends them to the
 * provider in one applyBatch call. newBatch must run first: it clears the shared list and fixes
 * the URI and table generator that every add method uses. Each add method builds into the builder
 * field and appends the built operation.
 */
package ru.raltenor.base.services.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.net.Uri;

import java.util.ArrayList;

import ru.raltenor.base.providers.DatabaseTableGenerator;
import ru.raltenor.base.providers.SqlSelection;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.utils.Logger;

/**
 * Handler предназначен для больших массивов вставок, апдейтов и делитов.
 * @param <Response> Response который возвращает loadData
 */
public abstract class ResponseMultipleBatchHandler<Response> extends ResponseCacheHandler<Response> {

    public ArrayList<ContentProviderOperation> batch;

    public Uri uri;

    public DatabaseTableGenerator generator;

    public ContentProviderOperation.Builder builder;

    public <R> void newBatch(Class<R> clazz) {
        if (batch == null) {
            batch = new ArrayList<>();
        }
        // The list is reused, so starting a new batch drops any operations that were never
        // applied.
        batch.clear();
        uri = createUri(clazz);
        generator = createDatabaseTableGenerator(clazz);
    }

    public final void addBuilderToBatch() {
        if (batch != null) {
            batch.add(builder.build());
        }
    }

    public void addInsertToBatch(Object o) {
        builder = ContentProviderOperation.newInsert(uri);
        builder.withValues(generator.createContentValues(o));
        addBuilderToBatch();
    }

    public void addUpdateToBatch(Object o) {
        builder = ContentProviderOperation.newUpdate(uri);
        // Update and delete match the row by the table's unique fields, taken from the object
        // itself.
        SqlSelection selection = generator.createUniqueSqlSelection(o);
        builder.withSelection(selection.selection, selection.selectionArgs);
        builder.withValues(generator.createContentValues(o));
        addBuilderToBatch();
    }

    public void addDeleteToBatch(Object o) {
        builder = ContentProviderOperation.newDelete(uri);
        SqlSelection selection = generator.createUniqueSqlSelection(o);
        builder.withSelection(selection.selection, selection.selectionArgs);
        addBuilderToBatch();
    }

    public boolean applyBatch() {
        try {
            ContentProviderResult[] results = getContext().getContentResolver().applyBatch(getAuthority(), batch);
            // Any failure is logged and rethrown as ReasonException, so false comes back only when
            // the resolver returns null.
            return results != null;
        } catch (Exception e) {
            Logger.e(e);
            throw new ReasonException(e);
        }
    }


}
