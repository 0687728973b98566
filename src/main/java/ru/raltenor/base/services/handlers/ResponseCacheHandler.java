/*
 * Extends the base response handler with a content-provider cache. Subclasses write parsed
 * responses to the database in saveResponse and read them back in loadFromCache, while loadData
 * returns the in-memory cachedResponse whenever one is set. The entity helpers get a provider URI
 * from createUri and a DatabaseTableGenerator from the inherited per-class generator cache, then
 * insert, batch-insert or delete through the context's ContentResolver. The context must be set
 * before any helper runs, and save failures are logged and rethrown as ReasonException.
 */
package ru.raltenor.base.services.handlers;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.raltenor.base.providers.DatabaseFieldGenerator;
import ru.raltenor.base.providers.DatabaseTableGenerator;
import ru.raltenor.base.services.ReasonException;
import ru.raltenor.utils.Logger;

/**
 * Кешируемый responseHandler: loadData отдаёт сохранённый ответ, а если его нет - загружает из кеша (loadFromCache)
 * @param <Response> response объект который возвращается в loadData
 */
public abstract class ResponseCacheHandler<Response> extends ResponseHandler<Response> {

    /**
     * Once non-null, it short-circuits loadData, so loadFromCache is not consulted again until
     * this field is cleared.
     */
    public Response cachedResponse;

    /**
     * Callback that lets a caller link each collection item to its parent before the item is
     * turned into content values.
     */
    public interface  ParentSetter<T> {
        void assignWithParent(T child);
    }

    public static abstract class SimpleParentSetter<T,R> implements ParentSetter<T> {

        public R parent;

        public void setParent(R parent) {
            this.parent = parent;
        }

        public R getParent() {
            return parent;
        }
    }

    /**
     * Names the provider that receives the operations sent by saveEntityCollection's applyBatch.
     */
    public abstract String getAuthority();

    @Override
    public abstract void saveResponse(Object data);

    public abstract Response loadFromCache();


    public void deleteAllEntity(Class clazz) {
        Uri uri = createUri(clazz);
        getContext().getContentResolver().delete(uri,null, null);
    }

    public void deleteEntity(Object entity) {
        Uri uri = createUri(entity.getClass());
        DatabaseTableGenerator databaseTableGenerator = createDatabaseTableGenerator(entity.getClass());
        // Rows are matched on every unique field of the entity's table, joined with AND; e.g.
        // unique fields id and type give "id = ?  AND type = ? ", with their values as string
        // arguments in the same order.
        List<DatabaseFieldGenerator> uniqueDatabaseFieldGenerators = databaseTableGenerator.getUniqueDatabaseFieldGenerator();

        String selection = "";
        List<String> selectionParams = new ArrayList<>();
        for (DatabaseFieldGenerator df : uniqueDatabaseFieldGenerators) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += df.getFieldName() + " = ? ";
            try {
                // Values go through String.valueOf, so a null field value becomes the text "null".
                selectionParams.add(String.valueOf(df.getValue(entity)));
            } catch (IllegalAccessException e) {
                Logger.e(e);
                new ReasonException(e);
            }
        }
        getContext().getContentResolver().delete(uri, selection, selectionParams.toArray(new String[selectionParams.size()]));
    }

    public Uri saveEntity(Object entity) {
        Uri uri = createUri(entity.getClass());
        DatabaseTableGenerator databaseTableGenerator = createDatabaseTableGenerator(entity.getClass());
        ContentValues cv = databaseTableGenerator.createContentValues(entity);
        try {
            return getContext().getContentResolver().insert(uri, cv);
        } catch (SQLiteException ex) {
            Logger.e(ex);
            throw new ReasonException(ex);
        }
    }

    /**
     * Inserts all items as one provider batch. The table and URI come from the first item's
     * runtime class, so every item is written with that class's generator. A null or empty
     * collection does nothing.
     */
    public <R> void saveEntityCollection(Collection<R> collection, ParentSetter<R> parentSetter) {
        if (collection != null && !collection.isEmpty()) {
            try {
                Class clazz = collection.iterator().next().getClass();
                Uri uri = createUri(clazz);
                DatabaseTableGenerator dtg = createDatabaseTableGenerator(clazz);
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                for (R item : collection) {
                    if (parentSetter != null) {
                        // Runs before createContentValues, so the parent reference set here ends
                        // up in the inserted row.
                        parentSetter.assignWithParent(item);
                    }
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
                    builder.withValues(dtg.createContentValues(item));
                    operations.add(builder.build());
                }
                getContext().getContentResolver().applyBatch(getAuthority(), operations);
            } catch (RemoteException e) {
                Logger.e(e);
                throw new ReasonException(e);
            } catch (OperationApplicationException e) {
                Logger.e(e);
                throw new ReasonException(e);
            } catch (SQLiteException ex) {
                Logger.e(ex);
                throw new ReasonException(ex);
            }
        }
    }

    /**
     * Final, so every subclass and generateUiResponse read results from memory or the database
     * rather than from the raw parsed data.
     */
    @Override
    public final Response loadData() {
        if (cachedResponse != null) {
            return cachedResponse;
        } else {
            return loadFromCache();
        }
    }

    @Override
    public boolean needFirstLoadDataFromDB() {
        // Stores the loaded result in cachedResponse, so later loadData calls return it without
        // touching the database; true means something was found.
        cachedResponse = loadData();
        return cachedResponse != null;
    }
}
