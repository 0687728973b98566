/*
 * Exposes one SQLite table of private news items through an Android content provider under its own
 * authority. onCreate opens the database through the nested helper and stores it in the shared
 * database field, which delete, insert, query and update all use afterwards, so onCreate must have
 * succeeded before any of them runs. Each request URI is classified by the static matcher first:
 * the collection URI is accepted by delete, insert, query and update, while the item, expire-time
 * and publish-time URIs are accepted only by query. The nested PrivateNews class holds the column
 * names, builds the matching URIs and pulls their values back out of a path for query.
 */
package ru.raltenor.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.SelectionBuilder;

public class PrivateNewsProvider extends ContentProvider {

    public static final String TAG = PrivateNewsProvider.class.getSimpleName();

    /**
     * A null name makes SQLiteOpenHelper open an in-memory database, so the table is created
     * afresh each time the provider process starts and nothing is kept on disk.
     */
    public static final String DATABASE_NAME = null;
    public static final int DATABASE_VERSION = 1;
    public static final String CONTENT_AUTHORITY = "ru.raltenor.private_news";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    /**
     * Set in onCreate and read by every CRUD method; it stays null when opening failed, and
     * onCreate then reports false.
     */
    public SQLiteDatabase database;
    public static final String PRIVATE_NEWS_TABLE = "private_news";
    public static final int PRIVATE_NEWS = 1;
    public static final int PRIVATE_NEWS_ID = 2;
    public static final int PRIVATE_NEWS_EXPIRE_TIME = 3;
    public static final int PRIVATE_NEWS_PUBLISH_TIME = 4;
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = PrivateNewsProvider.CONTENT_AUTHORITY;
        uriMatcher.addURI(authority, PRIVATE_NEWS_TABLE, PRIVATE_NEWS);
        // These literal segment names must equal PrivateNews.PRIVATE_NEWS_ID, EXPIRE_TIME and
        // PUBLISH_TIME, because the build*Uri methods and getPathValue use those constants; if
        // they drift apart, built URIs stop matching.
        uriMatcher.addURI(authority, PRIVATE_NEWS_TABLE + "/private_news_id/#", PRIVATE_NEWS_ID);
        uriMatcher.addURI(authority, PRIVATE_NEWS_TABLE + "/expireTime/#", PRIVATE_NEWS_EXPIRE_TIME);
        uriMatcher.addURI(authority, PRIVATE_NEWS_TABLE + "/publishTime/#", PRIVATE_NEWS_PUBLISH_TIME);
    }

    public static String getTag() {
        return TAG;
    }

    public static class PrivateNewsDatabaseHelper extends SQLiteOpenHelper {

        /**
         * _id is the local autoincrement key, while private_news_id is a separate column kept
         * unique; synced and local are NOT NULL without defaults, so every insert must supply
         * both.
         */
        public static final String DATABASE_CREATE =
                "CREATE TABLE private_news ( " + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PrivateNews.PRIVATE_NEWS_ID + " INTEGER, " + PrivateNews.BODY + " TEXT, " + PrivateNews.EXPIRE_TIME + " TEXT, " + PrivateNews.HEAD + " TEXT, " + PrivateNews.PUBLISH_TIME + " TEXT, " + PrivateNews.TITLE + " TEXT, " + PrivateNews.READ_TIME + " TEXT, " + "synced" + " INTEGER NOT NULL, " + "local" + " INTEGER NOT NULL, " + "error" + " INTEGER, "
                + " UNIQUE ( " + PrivateNews.PRIVATE_NEWS_ID + " ) ON CONFLICT ABORT " + ") ";

        public PrivateNewsDatabaseHelper(Context context, String name,
                SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        // Method is called when database is created
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.w(PrivateNewsProvider.getTag(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // The drop has to come first because CREATE TABLE has no IF NOT EXISTS and would fail
            // on the existing table; every stored row is lost.
            db.execSQL("DROP TABLE IF EXISTS " + PRIVATE_NEWS_TABLE);
            onCreate(db);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SelectionBuilder builder = new SelectionBuilder();
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            // Only the collection URI can be deleted from; the caller's selection and arguments go
            // to SelectionBuilder unchanged and its int result is returned as the delete count.
            case PRIVATE_NEWS:
                builder.table(PRIVATE_NEWS_TABLE);
                builder.where(selection, selectionArgs);
                return builder.delete(database);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
        }
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case PRIVATE_NEWS:
                long id = 0;
                try {
                    // CONFLICT_ROLLBACK is a statement-level conflict clause, which in SQLite
                    // takes precedence over the table's ON CONFLICT ABORT; a duplicate
                    // private_news_id makes this call throw, the catch below takes the
                    // SQLiteException and id keeps its value of 0.
                    id = database.insertWithOnConflict(PRIVATE_NEWS_TABLE, null, values, SQLiteDatabase.CONFLICT_ROLLBACK);
                } catch (SQLiteException e) {

                }
                if (id != 1) {
                    // The server id is read before it is removed from values, so the update can
                    // still match the existing row by it while rewriting only the other columns;
                    // for values holding private_news_id 42 and a new title, the title of the row
                    // whose private_news_id is 42 is replaced.
                    Long serverId = values.getAsLong(PrivateNews.PRIVATE_NEWS_ID);
                    values.remove(PrivateNews.PRIVATE_NEWS_ID);
                    database.update(PRIVATE_NEWS_TABLE, values, PrivateNews.PRIVATE_NEWS_ID + " =? ", new String[]{serverId.toString()});
                }

                // Returns the collection URI rather than a URI for the inserted row, so callers
                // cannot read a new row id from it.
                return PrivateNews.URI_CONTENT;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    // Method is called when app starts
    public boolean onCreate() {
        Context context = getContext();
        PrivateNewsDatabaseHelper dbHelper = new PrivateNewsDatabaseHelper(context,
                DATABASE_NAME, null, DATABASE_VERSION);
        // getWritableDatabase runs PrivateNewsDatabaseHelper.onCreate when the table does not
        // exist yet; a SQLiteException here is logged and turns into a false return.
        try {
            database = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            database = null;
            Logger.d(TAG, "Database Opening exception");
        }
        return database != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int uriType = uriMatcher.match(uri);
        SelectionBuilder builder = new SelectionBuilder();
        switch (uriType) {
            case PRIVATE_NEWS:
                builder.table(PRIVATE_NEWS_TABLE);
                builder.where(selection, selectionArgs);
                return builder.query(database, projection, sortOrder);
            // The three item cases ignore the caller's selection and selectionArgs and filter by
            // one column equal to the value taken from the URI path; for
            // private_news/private_news_id/42 that is private_news_id = 42.
            case PRIVATE_NEWS_ID:
                builder.table(PRIVATE_NEWS_TABLE);
                builder.where(PrivateNews.PRIVATE_NEWS_ID + " =? ", PrivateNews.getNewsId(uri));
                return builder.query(database, projection, sortOrder);
            case PRIVATE_NEWS_EXPIRE_TIME:
                builder.table(PRIVATE_NEWS_TABLE);
                builder.where(PrivateNews.EXPIRE_TIME + " =? ", PrivateNews.getExpireTime(uri));
                return builder.query(database, projection, sortOrder);
            case PRIVATE_NEWS_PUBLISH_TIME:
                builder.table(PRIVATE_NEWS_TABLE);
                builder.where(PrivateNews.PUBLISH_TIME + " =? ", PrivateNews.getPublishTime(uri));
                return builder.query(database, projection, sortOrder);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SelectionBuilder builder = new SelectionBuilder();
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            // As with delete, only the collection URI is updatable, and the caller's selection
            // decides which rows change.
            case PRIVATE_NEWS:
                builder.table(PRIVATE_NEWS_TABLE);
                builder.where(selection, selectionArgs);
                return builder.update(database, values);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    public static class PrivateNews extends RaltenorContract.BaseEntity implements RaltenorContract.BaseColumns, RaltenorContract.SyncColumns {

        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PRIVATE_NEWS_TABLE).build();

        public static final String PRIVATE_NEWS_ID = "private_news_id";
        public static final String TITLE = "title";
        public static final String PUBLISH_TIME = "publishTime";
        public static final String BODY = "body";
        public static final String HEAD = "head";
        public static final String EXPIRE_TIME = "expireTime";
        public static final String READ_TIME = "readTime";

        public static Uri buildNewsUri(String newsId) {
            return URI_CONTENT.buildUpon().appendPath(PRIVATE_NEWS_ID).appendPath(newsId).build();
        }

        public static Uri buildPublishTimeUri(String publishTime) {
            return URI_CONTENT.buildUpon().appendPath(PUBLISH_TIME).appendPath(publishTime).build();
        }

        public static Uri buildExpireTimeUri(String expireTime) {
            return URI_CONTENT.buildUpon().appendPath(EXPIRE_TIME).appendPath(expireTime).build();
        }

        /**
         * Scans the path segments for the first one equal to key and returns the segment after it,
         * or null if key is absent; for segments [private_news, expireTime, 1700] and key
         * expireTime it returns "1700".
         */
        public static String getPathValue(String key, Uri uri) {
            List<String> segments = uri.getPathSegments();
            if (segments != null) {
                for (int i = 0; i < segments.size(); i++) {
                    if (key.equals(segments.get(i))) {
                        return segments.get(i + 1);
                    }
                }
            }
            return null;
        }

        public static String getNewsId(Uri uri) {
            return getPathValue(PRIVATE_NEWS_ID, uri);
        }

        public static String getExpireTime(Uri uri) {
            return getPathValue(EXPIRE_TIME, uri);
        }

        public static String getPublishTime(Uri uri) {
            return getPathValue(PUBLISH_TIME, uri);
        }
    }
}
