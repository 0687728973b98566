/*
 * Exposes a file-backed SQLite table of public news items through an Android content provider
 * under its own authority. onCreate opens the database through the nested helper into the shared
 * database field, which the CRUD methods then read, so a failed open leaves them working on null.
 * Requests are classified by the static matcher: delete, insert and update accept only the
 * collection URI, while query also accepts URIs that filter by server id, expire time or publish
 * time. Insert acts as an upsert, falling back to an update keyed by the server id when the insert
 * does not produce a row. The nested PublicNews class names the columns and builds and parses the
 * URIs.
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

public class PublicNewsProvider extends ContentProvider {

    public static final String TAG = PublicNewsProvider.class.getSimpleName();

    public static final String CONTENT_AUTHORITY = "ru.raltenor.public_news";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    /**
     * Raising this value makes the helper call onUpgrade on devices that already hold an older
     * database file, and onUpgrade here drops all stored news.
     */
    public static final int DATABASE_VERSION = 9;
    /**
     * A named file, so rows survive process restarts and the helper compares the stored schema
     * version with DATABASE_VERSION each time it opens it.
     */
    public static final String DATABASE_NAME = "ru.raltenor.public_news.db";
    /**
     * Set in onCreate and read by every CRUD method; it stays null when opening failed.
     */
    public SQLiteDatabase database;
    public static final String PUBLIC_NEWS_TABLE = "public_news";
    public static final int PUBLIC_NEWS = 1;
    public static final int PUBLIC_NEWS_ID = 2;
    public static final int PUBLIC_NEWS_EXPIRE_TIME = 3;
    public static final int PUBLIC_NEWS_PUBLISH_TIME = 4;
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String authority = PublicNewsProvider.CONTENT_AUTHORITY;
        // Item patterns end in '#', which UriMatcher matches only against an all-digit segment;
        // their literal middle segments must equal the PublicNews constants that buildNewsUri,
        // buildExpireTimeUri and buildPublishTimeUri append.
        uriMatcher.addURI(authority, PUBLIC_NEWS_TABLE, PUBLIC_NEWS);
        uriMatcher.addURI(authority, PUBLIC_NEWS_TABLE + "/public_news_id/#", PUBLIC_NEWS_ID);
        uriMatcher.addURI(authority, PUBLIC_NEWS_TABLE + "/expireTime/#", PUBLIC_NEWS_EXPIRE_TIME);
        uriMatcher.addURI(authority, PUBLIC_NEWS_TABLE + "/publishTime/#", PUBLIC_NEWS_PUBLISH_TIME);
    }

    public static String getTag() {
        return TAG;
    }

    public static class PublicNewsDatabaseHelper extends SQLiteOpenHelper {

        /**
         * _id is the local autoincrement key and public_news_id a separate unique column; the
         * UNIQUE clause names no conflict action, so SQLite's default ABORT applies unless a
         * statement overrides it, and synced and local must be supplied on every insert.
         */
        public static final String DATABASE_CREATE = "CREATE TABLE " + PUBLIC_NEWS_TABLE + " ( "
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PublicNews.PUBLIC_NEWS_ID + " INTEGER, "
                + PublicNews.BODY + " TEXT, "
                + PublicNews.EXPIRE_TIME + " TEXT, "
                + PublicNews.HEAD + " TEXT, "
                + PublicNews.PUBLISH_TIME + " TEXT, "
                + PublicNews.TITLE + " TEXT, "
                + PublicNews.READ_TIME + " TEXT, "
                + "synced" + " INTEGER NOT NULL, "
                + "local" + " INTEGER NOT NULL, "
                + "error" + " INTEGER, "
                + " UNIQUE ( " + PublicNews.PUBLIC_NEWS_ID + " ) "
                + ") ";

        public PublicNewsDatabaseHelper(Context context, String name,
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
            Logger.w(PublicNewsProvider.getTag(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // CREATE TABLE has no IF NOT EXISTS, so the old table must be dropped before onCreate
            // recreates it; no rows are carried over.
            db.execSQL("DROP TABLE IF EXISTS " + PUBLIC_NEWS_TABLE);
            onCreate(db);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SelectionBuilder builder = new SelectionBuilder();
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            // The caller's selection and arguments go to SelectionBuilder unchanged; any other
            // URI, including the item URIs that query accepts, throws.
            case PUBLIC_NEWS:
                builder.table(PUBLIC_NEWS_TABLE);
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
            case PUBLIC_NEWS:
                long id = 0;
                try {
                    // A duplicate public_news_id makes this call throw, and the catch below leaves
                    // id at 0; the CONFLICT_ROLLBACK clause overrides the table's default conflict
                    // action for this statement.
                    id = database.insertWithOnConflict(PUBLIC_NEWS_TABLE, null, values, SQLiteDatabase.CONFLICT_ROLLBACK);
                } catch (SQLiteException e) {

                }
                // Successful inserts return a positive row id, so id <= 0 covers both a caught
                // exception and a -1 result; for example, inserting public_news_id 7 a second time
                // fails on UNIQUE and instead updates the row already holding 7.
                if (id <= 0) {
                    Long serverId = values.getAsLong(PublicNews.PUBLIC_NEWS_ID);
                    // Removing the id keeps the update from rewriting the column it matches on;
                    // serverId was read first so it can still serve as the WHERE argument.
                    values.remove(PublicNews.PUBLIC_NEWS_ID);
                    database.update(PUBLIC_NEWS_TABLE, values, PublicNews.PUBLIC_NEWS_ID + " =? ", new String[]{serverId.toString()});
                }
                // Returns the collection URI in both the insert and update outcomes, never a row
                // URI.
                return PublicNews.URI_CONTENT;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    // Method is called when app starts
    public boolean onCreate() {
        Context context = getContext();
        PublicNewsDatabaseHelper dbHelper = new PublicNewsDatabaseHelper(context,
                DATABASE_NAME, null, DATABASE_VERSION);
        try {
            // getWritableDatabase creates the table on first use or upgrades it when
            // DATABASE_VERSION is higher than the file's version; a SQLiteException is logged and
            // leads to a false return.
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
            case PUBLIC_NEWS:
                builder.table(PUBLIC_NEWS_TABLE);
                builder.where(selection, selectionArgs);
                return builder.query(database, projection, sortOrder);
            // The item cases ignore the caller's selection and selectionArgs and filter by a
            // single column equal to the path value; public_news/publishTime/1700 selects rows
            // whose publishTime is 1700.
            case PUBLIC_NEWS_ID:
                builder.table(PUBLIC_NEWS_TABLE);
                builder.where(PublicNews.PUBLIC_NEWS_ID + " =? ", PublicNews.getNewsId(uri));
                return builder.query(database, projection, sortOrder);
            case PUBLIC_NEWS_EXPIRE_TIME:
                builder.table(PUBLIC_NEWS_TABLE);
                builder.where(PublicNews.EXPIRE_TIME + " =? ", PublicNews.getExpireTime(uri));
                return builder.query(database, projection, sortOrder);
            case PUBLIC_NEWS_PUBLISH_TIME:
                builder.table(PUBLIC_NEWS_TABLE);
                builder.where(PublicNews.PUBLISH_TIME + " =? ", PublicNews.getPublishTime(uri));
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
            // Only the collection URI is updatable; which rows change depends entirely on the
            // caller's selection.
            case PUBLIC_NEWS:
                builder.table(PUBLIC_NEWS_TABLE);
                builder.where(selection, selectionArgs);
                return builder.update(database, values);
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    public static class PublicNews extends RaltenorContract.BaseEntity implements RaltenorContract.BaseColumns, RaltenorContract.SyncColumns {

        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PUBLIC_NEWS_TABLE).build();

        public static final String PUBLIC_NEWS_ID = "public_news_id";
        public static final String TITLE = "title";
        public static final String PUBLISH_TIME = "publishTime";
        public static final String BODY = "body";
        public static final String HEAD = "head";
        public static final String EXPIRE_TIME = "expireTime";
        public static final String READ_TIME = "readTime";

        public static Uri buildNewsUri(String newsId) {
            return URI_CONTENT.buildUpon().appendPath(PUBLIC_NEWS_ID).appendPath(newsId).build();
        }

        public static Uri buildPublishTimeUri(String publishTime) {
            return URI_CONTENT.buildUpon().appendPath(PUBLISH_TIME).appendPath(publishTime).build();
        }

        public static Uri buildExpireTimeUri(String expireTime) {
            return URI_CONTENT.buildUpon().appendPath(EXPIRE_TIME).appendPath(expireTime).build();
        }

        /**
         * Returns the segment right after the first segment equal to key, or null when key does
         * not occur; for segments [public_news, public_news_id, 7] and key public_news_id it
         * returns "7".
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
            return getPathValue(PUBLIC_NEWS_ID, uri);
        }

        public static String getExpireTime(Uri uri) {
            return getPathValue(EXPIRE_TIME, uri);
        }

        public static String getPublishTime(Uri uri) {
            return getPathValue(PUBLISH_TIME, uri);
        }
    }
}
