/*
 * Stores bank points, services and service-to-office links in a local SQLite database and exposes
 * them through an Android content provider. onCreate registers a single DatabaseHelper in a static
 * field. Each query, insert, update and delete call gets the shared handle through
 * getInstance().getDatabase(), matches the URI against the static UriMatcher, and then either
 * passes the table and selection to SelectionBuilder or runs raw SQL. The nested GeoPoint,
 * Services and ServicesLinks classes build the URIs the matcher recognises and read ids back from
 * fixed path positions, so building and parsing must agree on segment order. One update URI
 * recomputes a distance column for every point with coordinates from a given location.
 */
package ru.raltenor.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.SelectionBuilder;

public class GeoPointsProvider extends ContentProvider {
    /**
     * Simple class name, returned by getTag and used as the log tag for the helper's open-failure
     * and upgrade messages.
     */
    public static final String TAG = GeoPointsProvider.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    /**
     * Helper shared by every provider method in the process. It is set by initializeInstance and
     * read through getInstance, both synchronized on the provider class.
     */
    public static DatabaseHelper instance;

    /**
     * Throws IllegalStateException instead of returning null if onCreate has not yet run
     * initializeInstance, so a call made too early fails at once with a clear message.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseHelper.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * The first helper wins. If this is called again, the new helper is ignored, never opened, and
     * the earlier one stays in use.
     */
    public static synchronized void initializeInstance(DatabaseHelper helper) {
        if (instance == null) {
            instance = helper;
        }
    }

    public static final String CONTENT_AUTHORITY = "ru.raltenor.dbgeopoints";
    public static final String DATABASE_NAME = "ru.raltenor.geopoints";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open. That method
     * drops and recreates everything, so all stored rows are lost.
     */
    public static final int DATABASE_VERSION = 28;
    public static final Uri GEO_POINT_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    public static final String PATH_GEO_POINTS = "geopoints";
    public static final String PATH_ATM = "atm";
    public static final String PATH_OFFICE = "office";
    /**
     * Same text as the DISTANCE_FROM_ME column name, but used here only as a URI segment that
     * routes to the distance update in update().
     */
    public static final String PATH_UPDATE_DISTANCE_FROM_ME = "distance_from_me";
    public static final String PATH_SERVICES = "services";
    public static final String PATH_SERVICES_LINKS = "services_links";
    /**
     * Names of the three tables. onUpgrade drops every value of this enum, so a table added here
     * is dropped on upgrade, but it still needs its own CREATE statement in onCreate.
     */
    public static enum Table {
        GEO_POINTS_TABLE("geo_points_table"),
        SERVICES("services"),
        SERVICE_LINKS("service_links");
        public String tableName;
        Table(String tableName) {
            this.tableName=tableName;
        }
        public String getTable() {
            return tableName;
        }
    }

    /**
     * Both indexes are on geo_points_table. onUpgrade drops each value of this enum before the
     * tables are dropped.
     */
    public static enum Index {
        GEO_POINTS_INDEX("geo_points_index"),
        GEO_POINTS_ADDRESS_NORMALIZED_INDEX("geo_points_address_normalized_index");
        public String indexName;
        Index(String indexName){
            this.indexName=indexName;
        }
        public String getIndex(){
            return indexName;
        }
    }

    /**
     * The name() of each constant is the value the ATM and OFFICE query cases bind against the
     * representation_type column. Renaming a constant therefore stops existing rows from matching
     * those filters.
     */
    public static enum GeoPointType {
        ATM(120.0F),
        /**
         * The expression evaluates to 30.0f.
         */
        OFFICE(140.f - 110.f);

        public float color;
        private GeoPointType(float color) {
            this.color = color;
        }

        public float getColor() {
            return this.color;
        }
    }

    /**
     * SQLiteOpenHelper that also keeps one cached SQLiteDatabase handle and a count of users.
     * Callers share one connection, and it is closed only when the last user releases it. It
     * creates the schema in onCreate and rebuilds it in onUpgrade.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Counts getDatabase calls minus close calls. Both methods are synchronized on the helper,
         * so the check and the open or close that follow it happen under one lock.
         */
        public AtomicInteger referenceCount = new AtomicInteger();
        /**
         * Cached handle. It is null until the first successful open and is set back to null after
         * a failed one.
         */
        public SQLiteDatabase database;

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public synchronized SQLiteDatabase getDatabase() {
            // The first caller opens the database, and a later caller opens it again if that open
            // failed; otherwise later callers reuse the same handle. Each
            // getDatabase() call must be matched by one close(), or the count never reaches zero.
            // If opening fails, null is returned and the count has still gone up.
            if (referenceCount.incrementAndGet() == 1 || database == null) {
                try {
                    // On the first call, getWritableDatabase may create or upgrade the file by
                    // running onCreate or onUpgrade. That schema work therefore happens inside
                    // this synchronized method.
                    database = getWritableDatabase();
                } catch (SQLiteException ex) {
                    // The exception is logged rather than rethrown, so the caller sees only the
                    // null return value.
                    Logger.e(ex);
                    database = null;
                    Logger.d(getTag(), "Database Opening exception");
                }
            }

            return database;
        }

        /**
         * Only the call that brings the count to zero closes anything. For example, two
         * getDatabase calls set the count to 2; the first close takes it to 1 and does nothing,
         * and the second takes it to 0, closing the cached handle and then the helper itself. The
         * next getDatabase raises the count back to 1 and reopens.
         */
        @Override
        public synchronized void close() {
            if (referenceCount.decrementAndGet() == 0) {
                if (database != null && database.isOpen()) {
                    database.close();
                }
                super.close();
            }
        }

        /**
         * One row per ATM or office. UNIQUE(atm_id, office_id) ON CONFLICT REPLACE makes an insert
         * with an existing pair delete the old row and add the new one, which gets a new _id.
         * SQLite treats NULLs in a UNIQUE constraint as distinct, so rows with either id NULL
         * never conflict. Coordinates are stored as TEXT, and SQLite converts them to numbers when
         * the distance update subtracts them. Inserts must supply local and synced, which are NOT
         * NULL.
         */
        public static final String CREATE_GEO_POINTS_TABLE = "CREATE TABLE " + Table.GEO_POINTS_TABLE.getTable() +
                " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +            // id для адаптера списка
                GeoPointColumns.GEOPOINT_TYPE + " TEXT NOT NULL" +                   // тип точки: банкомат или офис
                "," +
                GeoPointColumns.LATITUDE + " TEXT" +                                 // широта
                "," +
                GeoPointColumns.LONGITUDE + " TEXT" +                                // долгота
                "," +
                GeoPointColumns.DISTANCE_FROM_ME + " REAL" +                            // дистанция от устройства
                "," +
                GeoPointColumns.ADDRESS + " TEXT" +                                  // адрес
                "," +
                GeoPointColumns.ADDRESS_NORMALIZED + " TEXT" +                       // нормализованный адрес
                "," +
                GeoPointColumns.FULL_ADDRESS + " TEXT" +
                "," +
                GeoPointColumns.COUNTRY + " TEXT" +                                  // страна
                "," +
                GeoPointColumns.REGION + " TEXT" +                                   // регион
                "," +
                GeoPointColumns.STREET + " TEXT" +                                   // улица
                "," +
                GeoPointColumns.STREET_NUMBER + " TEXT" +                            // номер улицы
                "," +
                GeoPointColumns.POST_CODE + " TEXT" +                                // индекс (почтовый код)
                "," +
                GeoPointColumns.SETTLEMENT + " TEXT" +                                        // город
                "," +
                "atm_id INTEGER" +
                "," +
                "address_add_info TEXT" +
                "," +
                "atm_work_time TEXT" +
                "," +
                "alive TEXT" +
                "," +
                "notes_info TEXT" +
                "," +
                "organization TEXT" +
                "," +
                "cash_in INTEGER" +
                "," +
                "is_terminal INTEGER" +
                "," +
                "office_id INTEGER" +
                "," +
                "description TEXT" +
                "," +
                "label TEXT" +
                "," +
                "time_shift_in_hour TEXT" +
                "," +
                "type_id INTEGER" +
                "," +
                "type_name TEXT" +
                "," +
                "office_array_work_time TEXT" +
                "," +
                "office_status_work_time TEXT" +
                "," + "office_images TEXT" +
                "," +
                "office_rates TEXT" +
                "," +
                "office_close_in_time INTEGER" +
                "," +
                "office_status INTEGER" +
                "," + GeoPointColumns.UPDATE_TIME_OF_STATUS + " INTEGER" +
                ", " +
                "local INTEGER NOT NULL" +
                "," +
                "synced INTEGER NOT NULL" +
                "," +
                "error INTEGER" +
                "," +
                "UNIQUE (atm_id,office_id) ON CONFLICT REPLACE)";

        /**
         * Lets queries that order or filter by distance_from_me use an index once the distance
         * update has filled the column.
         */
        public static final String CREATE_GEO_POINTS_INDEX = "CREATE INDEX " + Index.GEO_POINTS_INDEX.getIndex() +
                " ON " + Table.GEO_POINTS_TABLE.getTable() + "(" +
                GeoPointColumns.DISTANCE_FROM_ME +
                ")";

        /**
         * Index on the normalized address, for lookups and filters on that column.
         */
        public static final String CREATE_GEO_POINTS_ADDRESS_NORMALIZED_INDEX = "CREATE INDEX " + Index.GEO_POINTS_ADDRESS_NORMALIZED_INDEX.getIndex() +
                " ON " + Table.GEO_POINTS_TABLE.getTable() + "(" +
                GeoPointColumns.ADDRESS_NORMALIZED +
                ")";

        /**
         * ON CONFLICT REPLACE on service_id means inserting a service whose service_id already
         * exists replaces that row instead of failing. Repeated inserts of the same list therefore
         * behave as upserts.
         */
        public static final String CREATE_SERVICES_TABLE = "CREATE TABLE " + Table.SERVICES.getTable() + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
                + ServicesColumns.SERVICE_ID + " INTEGER NOT NULL , "
                + ServicesColumns.NAME + " TEXT , "
                + "local INTEGER NOT NULL , "
                + "synced INTEGER NOT NULL , "
                + "error INTEGER , "
                + "UNIQUE (" + ServicesColumns.SERVICE_ID + ") ON CONFLICT REPLACE)";

        /**
         * A link is unique by the (service_id, office_id) pair, and inserting the same pair again
         * replaces the earlier row. As in the points table, a pair with a NULL member never
         * conflicts.
         */
        public static final String CREATE_SERVICE_LINKS_TABLE = "CREATE TABLE " + Table.SERVICE_LINKS.getTable() + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
                + ServiceLinksColumns.SERVICE_ID + " INTEGER , "
                + ServiceLinksColumns.OFFICE_ID + " INTEGER , "
                + "local INTEGER NOT NULL , "
                + "synced INTEGER NOT NULL , "
                + "error INTEGER , "
                + "UNIQUE (" + ServiceLinksColumns.SERVICE_ID + " , " + ServiceLinksColumns.OFFICE_ID + ") ON CONFLICT REPLACE)";


        /**
         * Runs only when SQLiteOpenHelper finds no schema yet. The points table must exist before
         * the two indexes that reference it, so the statement order matters.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_GEO_POINTS_TABLE);
            db.execSQL(CREATE_GEO_POINTS_INDEX);
            db.execSQL(CREATE_GEO_POINTS_ADDRESS_NORMALIZED_INDEX);
            db.execSQL(CREATE_SERVICES_TABLE);
            db.execSQL(CREATE_SERVICE_LINKS_TABLE);
        }

        /**
         * oldVersion is used only in the log message. There is no step-by-step migration: any
         * upgrade drops the schema and rebuilds it empty. IF EXISTS keeps each drop from failing
         * when that object is absent.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.w(getTag(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + PATH_GEO_POINTS);

            // Drops each index named in the Index enum.
            for (Index currentIndex : Index.values()) {
                db.execSQL("DROP INDEX IF EXISTS " + currentIndex.getIndex());
            }

            // Drops each table named in the Table enum, which removes all stored points, services
            // and links.
            for (Table currentTable : Table.values()) {
                db.execSQL("DROP TABLE IF EXISTS " + currentTable.getTable());
            }

            // Reuses onCreate so an upgraded database ends up with exactly the schema of a fresh
            // install.
            onCreate(db);
        }
    }

    /**
     * Codes returned by uriMatcher.match. Each method handles only some of them, and any other
     * code, including NO_MATCH, reaches that method's default branch and throws
     * UnsupportedOperationException. For example, GEO_POINT_ID and
     * GEO_POINTS_UPDATE_DISTANCE_FROM_ME have cases only in update.
     */
    public static final int GEO_POINT = 1;
    public static final int GEO_POINT_ID = 2;
    public static final int GEO_POINTS_ATM = 3;
    public static final int GEO_POINTS_ATM_ID = 4;
    public static final int GEO_POINTS_OFFICE = 5;
    public static final int GEO_POINTS_OFFICE_ID = 6;
    public static final int GEO_POINTS_UPDATE_DISTANCE_FROM_ME = 7;
    public static final int SERVICE_LINKS = 8;
    public static final int SERVICE_LINKS_OFFICE_ID = 9;
    public static final int SERVICES = 10;

    /**
     * NO_MATCH is the code for the root, so a URI matching no registered pattern yields it.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_GEO_POINTS, GEO_POINT);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_GEO_POINTS + "/#", GEO_POINT_ID);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_GEO_POINTS + "/" + PATH_ATM, GEO_POINTS_ATM);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_GEO_POINTS + "/" + PATH_ATM + "/#", GEO_POINTS_ATM_ID);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_GEO_POINTS + "/" + PATH_OFFICE, GEO_POINTS_OFFICE);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_GEO_POINTS + "/" + PATH_OFFICE + "/#", GEO_POINTS_OFFICE_ID);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_GEO_POINTS + "/" + PATH_UPDATE_DISTANCE_FROM_ME, GEO_POINTS_UPDATE_DISTANCE_FROM_ME);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_SERVICES_LINKS, SERVICE_LINKS);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_SERVICES_LINKS + "/" + PATH_OFFICE + "/#", SERVICE_LINKS_OFFICE_ID);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_SERVICES, SERVICES);
    }

    /**
     * Runs all operations in one transaction on the shared handle. Each operation calls back into
     * this provider's insert, update or delete, and those fetch the same cached handle, so their
     * writes join this transaction. If any apply throws, none of the batch is committed.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase database = getInstance().getDatabase();
        database.beginTransaction();
        try {
            final int operationsCount = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[operationsCount];
            for (int i = 0; i < operationsCount; i++) {
                // apply receives the results array and the current index so an operation can take
                // back-references to results produced earlier in the batch.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only after every operation has returned. endTransaction in the finally block
            // then commits, or rolls back if an exception skipped this line.
            database.setTransactionSuccessful();
            return results;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Существуют ли в базе данных точки
     */
    public final boolean hasGeoPoints() {
        // COUNT(_id) always produces one row, so a value above zero means the points table is
        // non-empty. The null and empty-cursor branches return false defensively. update uses this
        // check to skip the distance recomputation when there are no points.
        final String countQuery = "SELECT COUNT(" + "_id" + ") \n"
                + " FROM " + Table.GEO_POINTS_TABLE.getTable();

        Cursor geoPointsCursor = getInstance().getDatabase().rawQuery(countQuery, null);
        if (geoPointsCursor == null) {
            return false;
        }

        if (!geoPointsCursor.moveToFirst()) {
            geoPointsCursor.close();
            return false;
        }

        boolean hasGeoPoints = geoPointsCursor.getInt(0) > 0;
        geoPointsCursor.close();
        return hasGeoPoints;
    }

    /**
     * Only the three whole-table URIs are accepted, with the caller's selection and arguments
     * passed to SelectionBuilder for the chosen table. Id URIs such as geopoints/5 or
     * geopoints/office/10 have no case here and throw. The returned count is whatever
     * SelectionBuilder.delete reports.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SelectionBuilder builder = new SelectionBuilder();
        int affectedRows = 0;
        SQLiteDatabase database = getInstance().getDatabase();
        final int match = uriMatcher.match(uri);
        switch (match) {
            case GEO_POINT:
                //noinspection ConstantConditions
                builder.table(Table.GEO_POINTS_TABLE.getTable())
                        .where(selection, selectionArgs);
                affectedRows = builder.delete(database);
                break;
            case SERVICES: {
                builder.table(Table.SERVICES.getTable())
                        .where(selection, selectionArgs);
                affectedRows = builder.delete(database);
                break;
            } case SERVICE_LINKS: {
                builder.table(Table.SERVICE_LINKS.getTable())
                        .where(selection, selectionArgs);
                affectedRows = builder.delete(database);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return affectedRows;
    }

    /**
     * No case precedes default, so every URI, registered or not, ends in
     * UnsupportedOperationException.
     */
    @Override
    public String getType(Uri uri) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Inserts the values into the table chosen by the URI and returns a URI built from the new row
     * id. SQLiteDatabase.insert returns -1 on failure instead of throwing, for instance when local
     * or synced is missing, and that -1 becomes the last segment of the returned URI.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = uriMatcher.match(uri);
        SQLiteDatabase database = getInstance().getDatabase();
        switch (match) {
            case GEO_POINT: {
                //noinspection ConstantConditions
                String rowId = "" + database.insert(Table.GEO_POINTS_TABLE.getTable(), null, values);
                return GeoPoint.buildGeoPointUri(rowId);
            }
            case SERVICES: {
                String rowId = "" + database.insert(Table.SERVICES.getTable(), null, values);
                return Services.buildServiceUri(rowId);
            }
            case SERVICE_LINKS: {
                String rowId = "" + database.insert(Table.SERVICE_LINKS.getTable(), null, values);
                return ServicesLinks.buildServiceLinksUri(rowId);
            }
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

    }

    /**
     * Only constructs the helper. The SQLiteOpenHelper constructor does not open the file, so the
     * first getDatabase call does the open and any create or upgrade. Returning true reports that
     * the provider loaded.
     */
    @Override
    public boolean onCreate() {
        final Context context = getContext();
        initializeInstance(new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION));
        return true;
    }

    /**
     * Each case picks a table and a filter and returns an open cursor for the caller to close.
     * Only GEO_POINT and GEO_POINTS_OFFICE use the caller's selection. The ATM, id, SERVICES and
     * SERVICE_LINKS cases ignore selection and selectionArgs.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = uriMatcher.match(uri);
        Cursor cursor;
        SQLiteDatabase database = getInstance().getDatabase();

        switch (match) {
            case GEO_POINT:
                cursor = builder.table(Table.GEO_POINTS_TABLE.getTable())
                        .where(selection, selectionArgs).query(database, projection, sortOrder);
                return cursor;
            case GEO_POINTS_OFFICE: {
                // The type value is bound as a parameter, and the name() OFFICE is what rows must
                // hold in representation_type to match.
                String preSelection = GeoPointColumns.GEOPOINT_TYPE + " =? ";
                String[] preSelectionArgs = new String[]{GeoPointType.OFFICE.name()};
                // Caller arguments are merged only when both selection and args are non-null.
                // A non-empty caller selection is always added to the type filter.
                // The type argument always stays first, to match the first "?".
                if (!TextUtils.isEmpty(selection)) {
                    // Parentheses keep an OR in the caller's clause from escaping the type filter.
                    // "a=? OR b=?" becomes "representation_type =?  AND (a=? OR b=?)".
                    preSelection += " " + "AND" + " " + "(" + selection + ")";
                }
                if (selection != null && selectionArgs != null) {
                    // For example, caller args {"x","y"} become {"OFFICE","x","y"}, an array of
                    // length 1 + 2 = 3, one value for each placeholder.
                    String[] finalSelectionArgs = new String[1 + selectionArgs.length];
                    System.arraycopy(preSelectionArgs, 0, finalSelectionArgs, 0, 1);
                    System.arraycopy(selectionArgs, 0, finalSelectionArgs, 1, selectionArgs.length);
                    preSelectionArgs = finalSelectionArgs;
                }
                cursor = builder.table(Table.GEO_POINTS_TABLE.getTable())
                        .where(preSelection, preSelectionArgs).query(database, projection, sortOrder);
                return cursor;
            }
            // The type is fixed to ATM and the caller's selection is not used.
            case GEO_POINTS_ATM:
                cursor = builder.table(Table.GEO_POINTS_TABLE.getTable())
                        .where(GeoPointColumns.GEOPOINT_TYPE + " = ? ", GeoPointType.ATM.name()).query(database, projection, sortOrder);
                return cursor;
            // The id is the third path segment and is compared with office_id, not _id. For
            // example, geopoints/office/10 selects rows whose office_id is "10".
            case GEO_POINTS_OFFICE_ID:
                cursor = builder.table(Table.GEO_POINTS_TABLE.getTable())
                        .where("office_id=?", GeoPoint.getOfficeId(uri)).query(database, projection, sortOrder);
                return cursor;
            // The id is the third path segment and is compared with atm_id. For example,
            // geopoints/atm/9 selects rows whose atm_id is "9".
            case GEO_POINTS_ATM_ID:
                cursor = builder.table(Table.GEO_POINTS_TABLE.getTable())
                        .where("atm_id=?", GeoPoint.getAtmId(uri)).query(database, projection, sortOrder);
                return cursor;
            case SERVICES:
                cursor = builder.table(Table.SERVICES.getTable()).query(database, projection, sortOrder);
                return cursor;
            case SERVICE_LINKS:
                cursor = builder.table(Table.SERVICE_LINKS.getTable()).query(database, projection, sortOrder);
                return cursor;
            // Returns the links of one office joined with their service rows, so each result also
            // carries the service name. SELECT * includes columns from both tables, so _id,
            // service_id, local, synced and error each appear twice in the cursor. office_id needs
            // no table prefix because only service_links has that column.
            case SERVICE_LINKS_OFFICE_ID:
                String query = "SELECT *  FROM "
                        + Table.SERVICE_LINKS.getTable()
                        + " INNER JOIN "
                        + Table.SERVICES.getTable()
                        + " ON "
                        + Table.SERVICE_LINKS.getTable() + "."
                        + ServiceLinksColumns.SERVICE_ID
                        + " = "
                        + Table.SERVICES.getTable() + "."
                        + ServicesColumns.SERVICE_ID
                        + " WHERE "
                        + ServiceLinksColumns.OFFICE_ID
                        + " = ? ";
                // The office id comes from path segment 2 of services_links/office/10 and is bound
                // as a parameter.
                cursor = database.rawQuery(query, new String[]{ServicesLinks.getOfficeId(uri)});
                return cursor;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Applies values to the rows chosen by the URI and returns the count from
     * SelectionBuilder.update. The distance case instead returns 1 or 0, as explained there. The
     * id cases ignore the caller's selection and filter only on the id read from the path.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = uriMatcher.match(uri);
        int affectedRows = 0;
        SQLiteDatabase database = getInstance().getDatabase();
        switch (match) {
            case GEO_POINT: {
                //noinspection ConstantConditions
                builder.table(Table.GEO_POINTS_TABLE.getTable())
                        .where(selection, selectionArgs);
                affectedRows = builder.update(database, values);
                break;
            }
            // The _id comes from path segment 1. For example, geopoints/7 updates the row with _id
            // "7".
            case GEO_POINT_ID: {
                //noinspection ConstantConditions
                builder.table(Table.GEO_POINTS_TABLE.getTable())
                        .where("_id" + "=?", GeoPoint.getGeoPointId(uri));
                affectedRows = builder.update(database, values);
                break;
            }
            case GEO_POINTS_OFFICE_ID:
                //noinspection ConstantConditions
                builder.table(Table.GEO_POINTS_TABLE.getTable())
                        .where("office_id=?", GeoPoint.getOfficeId(uri));
                affectedRows = builder.update(database, values);
                break;
            case GEO_POINTS_ATM_ID:
                //noinspection ConstantConditions
                builder.table(Table.GEO_POINTS_TABLE.getTable())
                        .where("atm_id=?", GeoPoint.getAtmId(uri));
                affectedRows = builder.update(database, values);
                break;
            // Expects values to carry the device position under the LATITUDE and LONGITUDE keys.
            // For example, at device latitude 60.0 the factor is cos(60°)^2 = 0.25. A point at
            // latitude 61 and longitude 32, seen from longitude 30, gets (60-61)^2 + (30-32)^2 *
            // 0.25 = 1 + 1 = 2. The result is in squared degrees, not metres, and ordering by it
            // ascending approximates nearest-first.
            case GEO_POINTS_UPDATE_DISTANCE_FROM_ME:
                // ищем точки в базе, расстояние от которых сейчас нужно посчитать
                if (hasGeoPoints()) {
                    // getAsDouble returns a Double that is unboxed here, so both keys must be
                    // present and hold numeric values, or this line throws.
                    double latitude = values.getAsDouble(GeoPointColumns.LATITUDE);
                    double longitude = values.getAsDouble(GeoPointColumns.LONGITUDE);

                    // Java's decimal form of each double is embedded straight into the SQL, for
                    // example 55.75 as "55.75". Very small values become forms like "1.0E-5",
                    // which SQLite also reads as a real literal.
                    String truncatedLatitude = "" + latitude;
                    String truncatedLongitude = "" + longitude;

                    // квадрат расстояния в градусах, разница долгот умножается на cos^2 широты
                    String queryUpdateDistance = "UPDATE " +
                            Table.GEO_POINTS_TABLE.getTable() +
                            " SET " + GeoPointColumns.DISTANCE_FROM_ME + " = "
                            + "("
                            + "(" + truncatedLatitude + " - " + GeoPointColumns.LATITUDE + ") * (" + truncatedLatitude + " - " + GeoPointColumns.LATITUDE + ")" + " + "
                            + "(" + truncatedLongitude + " - "
                            + GeoPointColumns.LONGITUDE + ")" + " * " + "(" + truncatedLongitude + " - " + GeoPointColumns.LONGITUDE + ")" + " * "

                            + Math.pow(Math.cos(Math.toRadians(latitude)), 2)

                            + ")" +
                            " WHERE " +
                            GeoPointColumns.LATITUDE +
                            " IS NOT NULL AND " +
                            GeoPointColumns.LONGITUDE +
                            " IS NOT NULL"
                            ;

                    database.execSQL(queryUpdateDistance);
                    // execSQL returns no row count, so 1 here only means the recomputation ran.
                    // With no points, affectedRows stays 0.
                    affectedRows = 1;
                }
                break;
            case SERVICES: {
                builder.table(Table.SERVICES.getTable()).where(selection, selectionArgs);
                affectedRows = builder.update(database, values);
                break;
            }
            case SERVICE_LINKS: {
                builder.table(Table.SERVICE_LINKS.getTable()).where(selection, selectionArgs);
                affectedRows = builder.update(database, values);
                break;
            }
            // Updates every link of the office named by services_links/office/10. The caller's
            // selection is not used.
            case SERVICE_LINKS_OFFICE_ID:
                builder.table(Table.SERVICE_LINKS.getTable()).where(ServiceLinksColumns.OFFICE_ID + " = ? ",
                        ServicesLinks.getOfficeId(uri));
                affectedRows = builder.update(database, values);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return affectedRows;
    }

    /**
     * Column names shared by the CREATE statement, the query filters and the entity classes that
     * implement this interface. GEOPOINT_TYPE holds the column name representation_type, so raw
     * SQL must use that string rather than the constant's name.
     */
    public interface GeoPointColumns {

        /**
         * Является ли точка банкоматом или отделением
         * Может принимать значения: GeoPointType.ATM , GeoPointType.OFFICE
         */
        public static final String GEOPOINT_TYPE = "representation_type";

        /**
         * Широта
         */
        public static final String LATITUDE = "latitude";

        /**
         * Долгота
         */
        public static final String LONGITUDE = "longitude";

        /**
         * Рассчитанная дистанция от устройства до точки
         */
        public static final String DISTANCE_FROM_ME = "distance_from_me";

        /*
            Адрес и его составляющие
        */

        /**
         * Адрес
         */
        public static final String ADDRESS = "address";

        /**
         * Нормализованный адрес
         */
        public static final String ADDRESS_NORMALIZED = "address_normalized";

        /**
         * Полный адрес
         */
        public static final String FULL_ADDRESS = "full_address";

        /**
         * Страна
         */
        public static final String COUNTRY = "country";

        /**
         * Регион
         */
        public static final String REGION = "region";

        /**
         * Улица
         */
        public static final String STREET = "street";

        /**
         * Номер улицы
         */
        public static final String STREET_NUMBER = "street_number";

        /**
         * Почтовый индекс
         */
        public static final String POST_CODE = "post_code";

        /**
         * Населенный пункт
         */
        public static final String SETTLEMENT = "settlement";

        /**
         * Stored in an INTEGER column by the points table definition.
         */
        public static final String UPDATE_TIME_OF_STATUS = "update_time_of_status";
    }

    /**
     * Builds geopoints URIs and reads ids back from them by fixed path position. For example,
     * getAtmId takes index 2 of [geopoints, atm, 9]. Implementing the column interfaces lets
     * callers write names such as GeoPoint.LATITUDE.
     */
    public static class GeoPoint extends RaltenorContract.BaseEntity implements GeoPointColumns,
            RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {
        /**
         * Базовый путь для URI
         */
        public static final Uri URI_CONTENT = GEO_POINT_CONTENT_URI.buildUpon().appendPath(PATH_GEO_POINTS).build();

        /**
         * Путь для URI для запроса расстояния от устройства до точки
         */
        public static final Uri URI_UPDATE_DISTANCE_FROM_ME = URI_CONTENT.buildUpon()
                .appendPath(PATH_UPDATE_DISTANCE_FROM_ME).build();

        /**
         * Путь для URI банкоматов
         */
        public static Uri buildAtmUri() {
            // Gives .../geopoints/atm, which maps to GEO_POINTS_ATM. Only query has a case for it.
            return URI_CONTENT.buildUpon().appendPath(PATH_ATM).build();
        }

        /**
         * Путь для URI геоточки
         */
        public static Uri buildGeoPointUri(String id) {
            // Gives .../geopoints/{id}, which matches GEO_POINT_ID only when id is all digits.
            return URI_CONTENT.buildUpon()
                    .appendPath(id)
                    .build();
        }

        /**
         * Путь для URI офиса
         */
        public static Uri buildOfficeUri() {
            // Gives .../geopoints/office, which maps to GEO_POINTS_OFFICE, the query case that
            // combines the office filter with the caller's selection.
            return URI_CONTENT.buildUpon().appendPath(PATH_OFFICE).build();
        }

        /**
         * Путь для URI банкомата
         */
        public static Uri buildAtmUri(String atm_id) {
            // Gives .../geopoints/atm/{atm_id}, which maps to GEO_POINTS_ATM_ID and is read back
            // by getAtmId.
            return URI_CONTENT.buildUpon().appendPath(PATH_ATM).appendPath(atm_id).build();
        }

        /**
         * Путь для URI офиса
         */
        public static Uri buildOfficeUri(String officeId) {
            // Gives .../geopoints/office/{officeId}, which maps to GEO_POINTS_OFFICE_ID and is
            // read back by getOfficeId.
            return URI_CONTENT.buildUpon().appendPath(PATH_OFFICE).appendPath(officeId).build();
        }

        /**
         * Извлекает идентификатор точки из пути для URI содержимого  формата "geopoints/7".
         */
        public static String getGeoPointId(Uri uri) {
            // Index 1 of the segments. For example, [geopoints, 7] yields "7".
            return uri.getPathSegments().get(1);
        }

        /**
         * Извлекает идентификатор  банкомата из пути для URI содержимого  формата "geopoints/atm/9".
         */
        public static String getAtmId(Uri uri) {
            // Index 2. For example, [geopoints, atm, 9] yields "9".
            return uri.getPathSegments().get(2);
        }

        /**
         * Извлекает идентификатор  офиса из пути для URI содержимого  формата "geopoints/office/10".
         */
        public static String getOfficeId(Uri uri) {
            // Index 2. For example, [geopoints, office, 10] yields "10".
            return uri.getPathSegments().get(2);
        }
    }

    /**
     * Column names of the services table. SERVICE_ID is also the column that carries the UNIQUE
     * constraint.
     */
    public interface ServicesColumns {
        public static final String SERVICE_ID = "service_id";
        public static final String NAME = "name";
    }

    /**
     * SERVICE_ID has the same text as in ServicesColumns, which is why the join query prefixes it
     * with each table name.
     */
    public interface ServiceLinksColumns {
        public static final String SERVICE_ID = "service_id";
        public static final String OFFICE_ID = "office_id";
    }

    /**
     * Root .../services, which the matcher maps to SERVICES.
     */
    public static class Services extends RaltenorContract.BaseEntity implements ServicesColumns,
            RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {
        /**
         * Базовый путь для URI
         */
        public static final Uri URI_CONTENT = GEO_POINT_CONTENT_URI.buildUpon().appendPath(PATH_SERVICES).build();

        /**
         * Путь для URI услуги
         */
        public static Uri buildServiceUri(String serviceLinksId) {
            // Appends the given id as one segment, for example .../services/3.
            return URI_CONTENT.buildUpon().appendPath(serviceLinksId).build();
        }
    }

    /**
     * Root .../services_links, which the matcher maps to SERVICE_LINKS.
     */
    public static class ServicesLinks extends RaltenorContract.BaseEntity implements ServiceLinksColumns,
            RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {
        /**
         * Базовый путь для URI
         */
        public static final Uri URI_CONTENT = GEO_POINT_CONTENT_URI.buildUpon().appendPath(PATH_SERVICES_LINKS).build();

        /**
         * Gives .../services_links/office/{officeId}, which maps to SERVICE_LINKS_OFFICE_ID for
         * the join query and the per-office update.
         */
        public static Uri buildOfficeUri(String officeId) {
            return URI_CONTENT.buildUpon().appendPath(PATH_OFFICE).appendPath(officeId).build();
        }

        /**
         * Путь для URI связи услуги с офисом
         */
        public static Uri buildServiceLinksUri(String serviceId) {
            // Appends the given id as one segment, for example .../services_links/3.
            return URI_CONTENT.buildUpon().appendPath(serviceId).build();
        }

        /**
         * Извлекает идентификатор  офиса из пути для URI содержимого  формата "services_links/office/10".
         */
        public static String getOfficeId(Uri uri) {
            // Index 2. For example, [services_links, office, 10] yields "10".
            return uri.getPathSegments().get(2);
        }
    }
}
