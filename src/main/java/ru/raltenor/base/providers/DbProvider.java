/*
 * Exposes an SQLite database through an Android ContentProvider. Each request URI is mapped to a
 * table name by a lazily built Entities registry, and the matching insert, query, update, delete
 * or batch insert runs on that table. The DatabaseHelper is also built lazily and opened at once,
 * and it receives the Entities object and this provider as upgrade listener, so Entities always
 * exists before the helper. Subclasses supply the constructor arguments and a table generator per
 * entity class. Helper methods drop every view and table, or close and reset the helper so the
 * next access builds a new one.
 */
package ru.raltenor.base.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class DbProvider extends ContentProvider implements DatabaseHelper.OnUpgradeListener {

    public DatabaseHelper databaseHelper;
    public String name;
    public int version;
    public String entitiesPackageName;
    public Entities entities;
    public String authority;

    public DbProvider(String name, int version, String entitiesPackageName, String authority) {
        this.name = name;
        this.version = version;
        this.entitiesPackageName = entitiesPackageName;
        this.authority = authority;
    }

    @Override
    public boolean onCreate() {
        // Reports success only if the helper exists; building it also requests the writable
        // database, so the database is opened at provider start rather than on the first request.
        return getDatabaseHelper() != null ? true : false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        SQLiteDatabase sqLiteDatabase = getDatabaseHelper().getWritableDatabase();
        Long returnLong = sqLiteDatabase.insertOrThrow(getEntities().getTableName(uri), null, contentValues);
        // Возвращаем уникальный Uri для нового поля
        if (returnLong == 0) return null;
        Uri.Builder builder = uri.buildUpon();
        builder.appendPath(String.valueOf(returnLong));
        return builder.build();
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String selection, String[] selectionsArgs, String sortOrder) {
        SQLiteDatabase sqLiteDatabase = getDatabaseHelper().getReadableDatabase();
        String tableName = getEntities().getTableName(uri);
        // Projection, selection, arguments and sort order pass straight through; no GROUP BY or
        // HAVING is ever applied.
        return sqLiteDatabase.query(tableName, strings, selection, selectionsArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionsArgs) {
        SQLiteDatabase sqLiteDatabase = getDatabaseHelper().getWritableDatabase();
        String tableName = getEntities().getTableName(uri);
        // A URI that matches no registered table gives a null table name, and then nothing is
        // touched and 0 rows are reported.
        return tableName != null ? sqLiteDatabase.update(tableName, contentValues, selection, selectionsArgs) : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionsArgs) {
        SQLiteDatabase sqLiteDatabase = getDatabaseHelper().getWritableDatabase();
        String tableName = getEntities().getTableName(uri);
        return tableName != null ? sqLiteDatabase.delete(tableName, selection, selectionsArgs) : 0;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] valuesArrays) {
        String tableName = getEntities().getTableName(uri);
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();

        // All rows go in one transaction, so if any insert throws, none of them are kept; a row
        // that clashes on a unique constraint replaces the old row instead of failing.
        db.beginTransaction();
        try {
            for (ContentValues values : valuesArrays) {
                db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            // Observers are notified after setTransactionSuccessful, while the commit itself
            // happens in endTransaction in the finally block.
            getContext().getContentResolver().notifyChange(uri, null);
            // The count is the number of values passed in, not the number of rows written; an
            // empty array returns 0 and still notifies.
            return valuesArrays.length;
        } finally {
            // endTransaction is skipped when the database is no longer open, since calling it on a
            // closed database throws IllegalStateException.
            if (db.isOpen()) {
                db.endTransaction();
            }
        }
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public String getEntitiesPackageName() {
        return entitiesPackageName;
    }

    public String getAuthority() {
        return authority;
    }

    /**
     * Gives each entity class its table name and SQL; Entities calls this once per registered
     * class.
     */
    public abstract DatabaseTableGenerator createDatabaseTableGenerator(Class cls);

    public final void dropSchemaObjects(SQLiteDatabase mDb, String type) {
        Cursor cur = null;
        try {
            // Builds one DROP statement per schema object of the given type from sqlite_master,
            // e.g. type "view" and a view named v1 give "drop view v1".
            cur = mDb.rawQuery("select 'drop " + type + " ' || name from sqlite_master where type = '" + type + "'", null);
            while (cur.moveToNext()) {
                String drop = cur.getString(0);
                // Each drop runs in its own transaction, so one failure does not roll back the
                // drops already done.
                mDb.beginTransaction();
                try {
                    mDb.execSQL(drop);
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    // objects that cannot be dropped are skipped
                } finally {
                    if (mDb.isOpen()) {
                        mDb.endTransaction();
                    }
                }
            }
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }

    /**
     * Views are dropped before tables because they may refer to them; the database is closed
     * afterwards, so it must be reopened before further use.
     */
    public final void dropViewsAndTables(DatabaseHelper dbHelper) {
        SQLiteDatabase mDb = dbHelper.getWritableDatabase();
        dropSchemaObjects(mDb, "view");
        dropSchemaObjects(mDb, "table");
        if (mDb.isOpen()) {
            mDb.close();
        }
    }

    public Entities getEntities() {
        // Built once and kept; the anonymous subclass forwards generator creation to this
        // provider's abstract method, so subclasses implement it only here.
        if (entities == null) {
            entities = new Entities(getContext(), getEntitiesPackageName(), getAuthority()) {
                @Override
                public DatabaseTableGenerator createDatabaseTableGenerator(Class entityClass) {
                    return DbProvider.this.createDatabaseTableGenerator(entityClass);
                }
            };
        }
        return entities;
    }

    public DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            // getEntities() is evaluated first, so the URI registry and table generators already
            // exist when they are handed to the helper.
            databaseHelper = new DatabaseHelper(getContext(), getName(), getVersion(), getEntities(), this);
            // open the database right away
            databaseHelper.getWritableDatabase();
        }
        return databaseHelper;
    }

    public void closeDatabaseHelper() {
        if (databaseHelper != null) {
            databaseHelper.close();
            // Clearing the field makes the next getDatabaseHelper call build and open a new
            // helper.
            databaseHelper = null;
        }
    }

    public void dropAndCloseDatabaseHelper() {
        if (databaseHelper != null) {
            // Drops all views and tables, then closes and forgets the helper, so the next access
            // builds a new one.
            dropViewsAndTables(databaseHelper);
            databaseHelper.close();
            databaseHelper = null;
        }
    }

    public boolean isDatabaseHelperCreated () {
        return databaseHelper != null;
    }

    @Override
    public void onPostUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
