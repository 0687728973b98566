/*
 * A content provider over the "dbgeopoints" database for geo points, services and
 * office-to-service links. setContentAuthority must run before the provider is constructed and
 * before any query or update, because both the constructor argument and the URI matcher depend on
 * AUTHORITY. query and update match the URI against the patterns built in buildUriMatcher and
 * handle the geo-point and service-link cases with custom SQL or SelectionBuilder. Any URI that
 * matches no pattern is passed to DbProvider. After a schema upgrade, onPostUpgrade clears the
 * stored update times and locations in GeoPointPreferences.
 */
package ru.raltenor.maps.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import ru.raltenor.base.providers.DatabaseTableGenerator;
import ru.raltenor.base.providers.DbProvider;
import ru.raltenor.maps.preferences.GeoPointPreferences;
import ru.raltenor.maps.providers.tablegenerators.GeoDbTableGenerator;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.services.responses.geopoints.ServiceItem;
import ru.raltenor.maps.services.responses.geopoints.ServiceLinkItem;
import ru.raltenor.maps.ux.geopoints.list.GeoPointType;
import ru.raltenor.utils.project.SelectionBuilder;

public class DbGeoPoints extends DbProvider {

    public static final String ENTITIES_PACKAGE_NAME = "ru.raltenor.maps.services.responses.geopoints";
    public static final String DB_NAME = "dbgeopoints";
    /**
     * Raising this number triggers the upgrade path that ends in onPostUpgrade.
     */
    public static final int DB_VERSION = 15;

    /**
     * Stays null until setContentAuthority is called; the constructor passes whatever value it
     * holds at that moment.
     */
    public static String AUTHORITY;
    public static final String GEO_POINT_TABLE_NAME = GeoPoint.class.getSimpleName();
    public static final String SERVICE_TABLE_NAME = ServiceItem.class.getSimpleName();
    public static final String SERVICE_LINK_TABLE_NAME = ServiceLinkItem.class.getSimpleName();

    public static final String PATH_OFFICE = "office";
    public static final String PATH_ATM = "atm";
    public static final String PATH_OFFICE_REGIONS = "officeregions";
    public static final String PATH_ATM_REGIONS = "atmregions";
    public static final String PATH_UPDATE_DISTANCE_FROM_ME = "PATH_UPDATE_DISTANCE_FROM_ME";

    public static final int GEO_POINTS_ATM_ID = 4;
    public static final int GEO_POINTS_OFFICE_ID = 5;
    public static final int GEO_POINTS_OFFICE_CITIES = 6;
    public static final int GEO_POINTS_UPDATE_DISTANCE_FROM_ME = 7;
    public static final int GEO_POINTS_ATM_CITIES = 8;
    public static final int SERVICE_LINKS_OFFICE_ID = 9;

    /**
     * Rebuilt by setContentAuthority; query and update read it without a null check.
     */
    public static UriMatcher uriMatcher = null;

    public DbGeoPoints() {
        super(DB_NAME, DB_VERSION, ENTITIES_PACKAGE_NAME, AUTHORITY);
    }

    public static void setContentAuthority(String authority) {
        AUTHORITY = authority;
        uriMatcher = buildUriMatcher();
    }

    public static String getTable() {
        return GEO_POINT_TABLE_NAME;
    }

    public static Uri createUri(Class c) {
        if(!isMyPackageClass(c)) {
            throw new IllegalArgumentException("The entity " + c.getSimpleName() + " not found on the package provider " + DbGeoPoints.AUTHORITY);
        }
        return Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + AUTHORITY + "/" + c.getSimpleName());
    }

    public static boolean isMyPackageClass(Class c) {
        return c.getCanonicalName().startsWith(ENTITIES_PACKAGE_NAME);
    }

    @Override
    public DatabaseTableGenerator createDatabaseTableGenerator(Class c) {
        return new GeoDbTableGenerator(c);
    }

    public static UriMatcher buildUriMatcher() {
        // The "#" wildcard matches numeric segments only, so an id such as "abc" matches nothing
        // and falls through to DbProvider.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, GEO_POINT_TABLE_NAME + "/" + PATH_ATM + "/#" , GEO_POINTS_ATM_ID);
        matcher.addURI(AUTHORITY, GEO_POINT_TABLE_NAME + "/" + PATH_OFFICE + "/#" , GEO_POINTS_OFFICE_ID);
        // The literal text equals PATH_UPDATE_DISTANCE_FROM_ME, so update URIs built from that
        // constant match this pattern.
        matcher.addURI(AUTHORITY, GEO_POINT_TABLE_NAME + "/" + "PATH_UPDATE_DISTANCE_FROM_ME", GEO_POINTS_UPDATE_DISTANCE_FROM_ME);
        matcher.addURI(AUTHORITY, SERVICE_LINK_TABLE_NAME + "/" + PATH_OFFICE + "/#", SERVICE_LINKS_OFFICE_ID);
        matcher.addURI(AUTHORITY, GEO_POINT_TABLE_NAME + "/" + PATH_OFFICE_REGIONS, GEO_POINTS_OFFICE_CITIES);
        matcher.addURI(AUTHORITY, GEO_POINT_TABLE_NAME + "/" + PATH_ATM_REGIONS, GEO_POINTS_ATM_CITIES);
        return matcher;
    }

    public static Uri buildAtmUri(String officeId) {
        return createUri(GeoPoint.class).buildUpon().appendPath(PATH_ATM).appendPath(officeId).build();
    }

    public static Uri buildOfficeUri(String officeId) {
        return createUri(GeoPoint.class).buildUpon().appendPath(PATH_OFFICE).appendPath(officeId).build();
    }

    public static Uri buildCitiesUri(){
        return createUri(GeoPoint.class).buildUpon().appendPath(PATH_OFFICE_REGIONS).build();
    }

    public static Uri buildBankomatCitiesUri(){
        return createUri(GeoPoint.class).buildUpon().appendPath(PATH_ATM_REGIONS).build();
    }

    public static Uri buildServiceLinksUri(String officeId) {
        // Segments are ServiceLinkItem, office and the id, which is why query and update read the
        // id at index 2.
        return createUri(ServiceLinkItem.class).buildUpon().appendPath(PATH_OFFICE).appendPath(officeId).build();
    }
    /**
     * Returns true only when the COUNT query yields a first row with a count above zero.
     */
    public final boolean hasRows(String table, SQLiteDatabase db) {
        String sql = "" +
                "SELECT COUNT(_id) \n" +
                " FROM " + table;
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor == null)
            return false;
        if(!cursor.moveToFirst())
            return false;
        boolean hasRows = cursor.getInt(0) > 0;
        cursor.close();
        return hasRows;
    }

    @Override
    public void onPostUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        // Each removal resets the stored value, so later reads return their defaults of 0 or "".
        GeoPointPreferences.removeAtmUpdateTime(getContext());
        GeoPointPreferences.removeOfficeUpdateTime(getContext());
        GeoPointPreferences.removeLastLocation(getContext());
        GeoPointPreferences.removeLastReorder(getContext());
        GeoPointPreferences.removeGeoPointsServerUpdateTime(getContext());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = uriMatcher.match(uri);
        SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            // Joins each link to its service through serviceId = ServiceItem.id and binds the
            // office id as a parameter. For .../ServiceLinkItem/office/7, getPathSegments().get(2)
            // is "7".
            case SERVICE_LINKS_OFFICE_ID:
                SQLiteDatabase db3 = getDatabaseHelper().getWritableDatabase();
                String entityId3 = uri.getPathSegments().get(2);
                String query3 = "SELECT * "
                        + " FROM " + SERVICE_LINK_TABLE_NAME + " INNER JOIN " + SERVICE_TABLE_NAME + " ON " + SERVICE_LINK_TABLE_NAME + ".serviceId = " + SERVICE_TABLE_NAME + ".id"
                        + " WHERE " + SERVICE_LINK_TABLE_NAME + ".officeId = ? ";
                return db3.rawQuery(query3, new String[]{entityId3});
            case GEO_POINTS_ATM_ID:
                SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
                String entityId = uri.getLastPathSegment();
                // SelectionBuilder filters on atm_id using the last segment; for the ATM and
                // office cases, the selection and selectionArgs from the caller are not used.
                return builder
                        .table(getTable())
                        .where("atm_id=?", entityId)
                        .query(db, projection, sortOrder);

            case GEO_POINTS_OFFICE_ID:
                SQLiteDatabase db2 = getDatabaseHelper().getWritableDatabase();
                String entityId2 = uri.getLastPathSegment();
                return builder
                        .table(getTable())
                        .where("office_id=?", entityId2)
                        .query(db2, projection, sortOrder);

            case GEO_POINTS_OFFICE_CITIES:
                SQLiteDatabase officeRegionsDb = getDatabaseHelper().getWritableDatabase();
                // Returns each non-null settlement of office points once, sorted; the type name is
                // placed in the SQL text rather than bound as an argument.
                String officeRegionQuery = "SELECT DISTINCT settlement" +
                        " FROM " + GEO_POINT_TABLE_NAME +
                        " WHERE geoPointType = '" + GeoPointType.OFFICE.name() + "'" +
                        " AND settlement NOT NULL" +
                        " ORDER BY settlement";

                return officeRegionsDb.rawQuery(officeRegionQuery, new String[]{});

            case GEO_POINTS_ATM_CITIES:
                SQLiteDatabase atmRegionsDb = getDatabaseHelper().getWritableDatabase();
                // Same as the office query, filtered to the ATM type.
                String atmRegionsQuery = "SELECT DISTINCT settlement" +
                        " FROM " + GEO_POINT_TABLE_NAME +
                        " WHERE geoPointType = '" + GeoPointType.ATM.name() + "'" +
                        " AND settlement NOT NULL" +
                        " ORDER BY settlement";
                return atmRegionsDb.rawQuery(atmRegionsQuery, new String[]{});
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case GEO_POINTS_ATM_ID:
                SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
                String entityId = uri.getLastPathSegment();
                // An empty id returns -1 instead of running an update.
                if(!TextUtils.isEmpty(entityId))
                    return builder
                            .table(getTable())
                            .where("atm_id=?", entityId)
                            .update(db, values);
                else
                    return -1;
            case GEO_POINTS_OFFICE_ID:
                SQLiteDatabase db2 = getDatabaseHelper().getWritableDatabase();
                String entityId2 = uri.getLastPathSegment();
                return builder
                        .table(getTable())
                        .where("office_id=?", entityId2)
                        .update(db2, values);
            // Updates the link rows of one office, taking its id from segment 2 just as query
            // does.
            case SERVICE_LINKS_OFFICE_ID:
                SQLiteDatabase db3 = getDatabaseHelper().getWritableDatabase();
                String entityId3 = uri.getPathSegments().get(2);
                return builder
                        .table(SERVICE_LINK_TABLE_NAME)
                        .where("officeId = ? ", entityId3)
                        .update(db3, values);
            case GEO_POINTS_UPDATE_DISTANCE_FROM_ME:
                SQLiteDatabase db4 = getDatabaseHelper().getWritableDatabase();
                if(hasRows(getTable(), db4)) {
                    // The caller's values must carry "latitude" and "longitude"; both numbers are
                    // written straight into the SQL text.
                    double latitude = values.getAsDouble("latitude");
                    double longitude = values.getAsDouble("longitude");
                    // squared planar distance, longitude difference scaled by cos^2 of the latitude
                    String distanceFromMeSql = "(("+latitude+" - latitude) * ("+latitude+" - latitude) + ("+longitude+" - longitude) * ("+longitude+" - longitude) * "+Math.pow(Math.cos(Math.toRadians(latitude)), 2)+")";
                    // Points without coordinates are skipped and keep their previous
                    // distanceFromMe.
                    db4.execSQL("UPDATE " + getTable() +
                            " SET distanceFromMe = " + distanceFromMeSql +
                            "  WHERE latitude IS NOT NULL" +
                            " AND longitude IS NOT NULL");
                    // Returns 1 rather than the number of rows changed, and 0 when the table is
                    // empty.
                    return 1;
                }
                return 0;
        }
        // Any URI that matches no pattern here, including plain table URIs from createUri, is
        // handled by DbProvider.
        return super.update(uri, values, selection, selectionArgs);
    }
}
