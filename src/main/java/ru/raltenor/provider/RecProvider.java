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
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteCursorLoader;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.service.RemoteServiceCursorLoader;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.PrefsSync;
import ru.raltenor.utils.project.SelectionBuilder;

/**
 * Link tables store the server-side keys (rec_id, cat_id, region, prop_id), not local _id values,
 * while single-row URIs such as rec/5 look rows up by the local _id; keep the two apart when
 * building URIs.
 */
public class RecProvider extends ContentProvider {

    public static final String TAG = RecProvider.class.getSimpleName();

    /**
     * Every entity URI is derived from REC_CONTENT_URI, so changing this string changes all of
     * them; a ContentResolver only reaches this provider when the string equals the authority the
     * provider is registered under.
     */
    public static final String CONTENT_AUTHORITY = "ru.raltenor.rec";
    public static final Uri REC_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String DATABASE_NAME = "ru.raltenor.rec.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade drops and
     * recreates every table, so stored rows are lost.
     */
    public static final int DATABASE_VERSION = 14;

    public static Uri getContentUri() {
        return REC_CONTENT_URI;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * PATH_* values are URI segments. Link tables are addressed by their table names, for example
     * cat_rec, which equal PATH_CAT + "_" + PATH_REC as registered in the matcher below.
     */
    public static final String PATH_REC = "rec";
    public static final String PATH_REG = "reg";
    public static final String PATH_CAT = "cat";
    public static final String PATH_PROP = "prop";

    public static final String REC_TABLE = "rec";
    public static final String REG_TABLE = "reg";
    public static final String CAT_TABLE = "cat";
    public static final String PROP_TABLE = "prop";
    public static final String REG_REC_TABLE = "reg_rec";
    public static final String CAT_REC_TABLE = "cat_rec";
    public static final String PROP_REC_TABLE = "prop_rec";

    /**
     * Match codes are what uriMatcher.match returns. They only need to be distinct from each other
     * and from NO_MATCH, and the switch cases refer to them by name, so their numeric grouping
     * carries no meaning.
     */
    public static final int REC = 101;
    public static final int REC_ID = 102;
    public static final int REC_REG_ID = 103;

    public static final int REC_CAT = 105;

    public static final int REG = 201;
    public static final int REG_ID = 202;
    public static final int REG_REC = 501;
    public static final int REC_CAT_ID = 107;
    public static final int CAT_REG = 303;
    public static final int CAT_REG_ID_ID = 305;
    public static final int CAT_REG_ID = 304;
    public static final int CAT_REC = 601;
    public static final int CAT_REC_LINK_ID = 602;
    public static final int PROP_REC = 701;
    public static final int PROP_REC_LINK_ID = 702;


    public static final int CAT = 301;
    public static final int CAT_ID = 302;
    public static final int PROP = 401;
    public static final int PROP_ID = 402;
    public static final int PROP_REC_ID = 403;
    public static final int PROP_REC_UCS = 404;

    public static final int REC_REG_ID_CAT_ID = 104;
    public static final int REC_ID_CAT = 106;

    public static final int REC_ID_CAT_ID = 108;


    public static final UriMatcher uriMatcher;

    static {
        // NO_MATCH (-1) is returned for unregistered URIs and falls through every switch to an
        // UnsupportedOperationException. A # segment matches digits only, so ids such as -1 or abc
        // never reach a case.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_REC, REC);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_REC + "/#", REC_ID);
        // rec/reg/5 and rec/reg/5/cat/7 cannot collide with rec/#, because reg is not numeric.
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_REC + "/" + PATH_REG + "/#", REC_REG_ID);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_REC + "/" + PATH_REG + "/#/" + PATH_CAT + "/#", REC_REG_ID_CAT_ID);

        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_REG, REG);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_REG + "/#", REG_ID);

        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_CAT, CAT);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_CAT + "/#", CAT_ID);
        // cat/reg accepts zero, one or two numeric region ids. The query loop would handle any
        // count, but a URI with a third id matches no pattern here and is rejected.
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_CAT + "/" + PATH_REG, CAT_REG);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_CAT + "/" + PATH_REG + "/#", CAT_REG_ID);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_CAT + "/" + PATH_REG + "/#/#", CAT_REG_ID_ID);

        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_PROP, PROP);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_PROP + "/#", PROP_ID);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_PROP + "/" + PATH_REC + "/#", PROP_REC_ID);

        // Link tables use the table name as a single segment; with a trailing /# a single link row
        // is picked by its local _id.
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_REG + "_" + PATH_REC, REG_REC);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_CAT + "_" + PATH_REC, CAT_REC);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_PROP + "_" + PATH_REC, PROP_REC);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_CAT + "_" + PATH_REC + "/#", CAT_REC_LINK_ID);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_PROP + "_" + PATH_REC + "/#", PROP_REC_LINK_ID);

        // These four shapes share one query case that joins rec to cat through cat_rec; they
        // differ only in which numeric segments are present.
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_REC + "/" + PATH_CAT, REC_CAT);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_REC + "/#/" + PATH_CAT, REC_ID_CAT);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_REC + "/" + PATH_CAT + "/#", REC_CAT_ID);
        uriMatcher.addURI(CONTENT_AUTHORITY, PATH_REC + "/#/" + PATH_CAT + "/#", REC_ID_CAT_ID);

    }

    //region Columns
    public interface RegColumns {
        /**
         * region is the unique code that reg_rec.reg_id is joined against in the cat-reg query,
         * not the local _id.
         */
        String REGION = "region";
        String NAME = "name";
        String NAME_LC = "name_lc";
        String SORT_ORDER = "sort_order";

        String OUR_REGION = "our_region";
    }

    public interface RecColumns {
        /**
         * rec_id is unique in the rec table and is the value that cat_rec, reg_rec and prop_rec
         * store; the amounts and flags below are all kept as TEXT columns.
         */
        String REC_ID = "rec_id";
        String IS_ACTIVE = "is_active";
        String COMM_TYPE = "comm_type";
        String COMM_VALUE = "comm_value"; // значение поля типа
        String COMM_CURR = "comm_curr"; // значение типа валюты
        String MAX_SUMM = "max_summ"; // максимальная сумма перевода
        String LABEL = "label";
        String IS_LGOT = "is_lgot";
        String MIN_SUM = "min_sum";
        String SORT_NUM = "sort_num";
        String STATUS = "status";
        String STATUS_DESC = "status_desc";
    }

    public interface CatColumns {
        /**
         * cat_id is the key cat_rec.cat_id joins on; name, label and is_active share names with
         * rec columns, which is why RecCatColumns renames them in the join.
         */
        String CAT_ID = "cat_id";
        String NAME = "name";
        String LABEL = "label";
        String IS_ACTIVE = "is_active";
    }

    public interface RecCatColumns {
        /**
         * Aliases given to cat columns in the rec-cat join, so a cursor that also holds rec.* can
         * tell cat.label and cat.is_active apart from rec.label and rec.is_active.
         */
        String CAT_CAT_ID = "cat_cat_id";
        String CAT_IS_ACTIVE = "cat_is_active";
        String CAT_LABEL = "cat_label";
        String CAT_NAME = "cat_name";
    }

    public interface PropColumns {
        String PROP_ID = "prop_id";
        String LABEL = "label";
        String DESC1 = "desc1";
        String DESC2 = "desc2";
        String REQUIRED = "required";
        /**
         * The constant is TYPE but the stored column name is accountType.
         */
        String TYPE = "accountType";
        String IS_ACTIVE = "is_active";
        String PSIZE = "psize";
        String PATTERN = "pattern";
        String LENGTH = "length";
        String EXAMPLE = "example";
    }

    public interface RegRecColumns {
        /**
         * Each link interface names the two server ids a link row pairs; the matching table makes
         * that pair unique.
         */
        String REG_ID = "reg_id";
        String REC_ID = "rec_id";
    }

    public interface CatRecColumns {
        String CAT_ID = "cat_id";
        String REC_ID = "rec_id";
    }

    public interface PropRecColumns {
        String PROP_ID = "prop_id";
        String REC_ID = "rec_id";
    }

    //endregion

    public static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Every table has an autoincrement _id, local and synced columns that are NOT NULL with no
         * default, so each insert must supply both, and a nullable error column. UNIQUE ... ON
         * CONFLICT REPLACE means inserting an existing rec_id deletes the old row and inserts the
         * new one with a fresh _id, rather than failing.
         */
        public static final String CREATE_REC_TABLE =
                "CREATE TABLE " + REC_TABLE + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        RecColumns.REC_ID + " INTEGER NOT NULL , " +
                        RecColumns.IS_ACTIVE + " TEXT , " +
                        RecColumns.COMM_TYPE + " TEXT , " +
                        RecColumns.COMM_VALUE + " TEXT , " +
                        RecColumns.COMM_CURR + " TEXT , " +
                        RecColumns.LABEL + " TEXT , " +
                        RecColumns.MAX_SUMM + " TEXT , " +
                        RecColumns.MIN_SUM + " TEXT , " +
                        RecColumns.IS_LGOT + " TEXT , " +
                        RecColumns.SORT_NUM + " INTEGER , " +
                        RecColumns.STATUS + " TEXT , " +
                        RecColumns.STATUS_DESC + " TEXT , " +
                        "local INTEGER NOT NULL , " +
                        "synced INTEGER NOT NULL , " +
                        "error INTEGER , " +
                        "UNIQUE (" + RecColumns.REC_ID + ") ON CONFLICT REPLACE" + ")";

        /**
         * sort_order is also NOT NULL without a default, so reg inserts must carry it; region is
         * the unique key replaced on conflict.
         */
        public static final String CREATE_REG_TABLE =
                "CREATE TABLE " + REG_TABLE + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        RegColumns.REGION + " INTEGER NOT NULL , " +
                        RegColumns.NAME + " TEXT , " +
                        RegColumns.NAME_LC + " TEXT , " +
                        RegColumns.OUR_REGION + " TEXT , " +
                        RegColumns.SORT_ORDER + " INTEGER NOT NULL" + ", " +
                        "local INTEGER NOT NULL , " +
                        "synced INTEGER NOT NULL , " +
                        "error INTEGER , " +
                        "UNIQUE (" + RegColumns.REGION + ") ON CONFLICT REPLACE" + ")";


        public static final String CREATE_CAT_TABLE =
                "CREATE TABLE " + CAT_TABLE + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        CatColumns.CAT_ID + " INTEGER NOT NULL , " +
                        CatColumns.NAME + " TEXT , " +
                        CatColumns.LABEL + " TEXT , " +
                        CatColumns.IS_ACTIVE + " TEXT , " +
                        "local INTEGER NOT NULL , " +
                        "synced INTEGER NOT NULL , " +
                        "error INTEGER , " +
                        "UNIQUE (" + CatColumns.CAT_ID + ") ON CONFLICT REPLACE" + ")";

        public static final String CREATE_PROP_TABLE =
                "CREATE TABLE " + PROP_TABLE + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        PropColumns.PROP_ID + " INTEGER NOT NULL , " +
                        PropColumns.LABEL + " TEXT , " +
                        PropColumns.DESC1 + " TEXT , " +
                        PropColumns.DESC2 + " TEXT , " +
                        PropColumns.EXAMPLE + " TEXT , " +
                        PropColumns.LENGTH + " TEXT , " +
                        PropColumns.PATTERN + " TEXT , " +
                        PropColumns.PSIZE + " TEXT , " +
                        PropColumns.REQUIRED + " TEXT , " +
                        PropColumns.TYPE + " TEXT, " +
                        PropColumns.IS_ACTIVE + " TEXT , " +
                        "local INTEGER NOT NULL , " +
                        "synced INTEGER NOT NULL , " +
                        "error INTEGER , " +
                        "UNIQUE (" + PropColumns.PROP_ID + ") ON CONFLICT REPLACE" + ")";

        /**
         * Uniqueness is on the pair, so one rec may link to many regions, and inserting the same
         * pair again replaces the existing link row.
         */
        public static final String CREATE_REG_REC_TABLE =
                "CREATE TABLE " + REG_REC_TABLE + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        RegRecColumns.REC_ID + " INTEGER NOT NULL , " +
                        RegRecColumns.REG_ID + " INTEGER NOT NULL , " +
                        "local INTEGER NOT NULL , " +
                        "synced INTEGER NOT NULL , " +
                        "error INTEGER , " +
                        "UNIQUE (" + RegRecColumns.REC_ID + ", " + RegRecColumns.REG_ID + ") ON CONFLICT REPLACE" + ")";

        public static final String CREATE_CAT_REC_TABLE =
                "CREATE TABLE " + CAT_REC_TABLE + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        CatRecColumns.REC_ID + " INTEGER NOT NULL , " +
                        CatRecColumns.CAT_ID + " INTEGER NOT NULL , " +
                        "local INTEGER NOT NULL , " +
                        "synced INTEGER NOT NULL , " +
                        "error INTEGER , " +
                        "UNIQUE (" + CatRecColumns.REC_ID + ", " + CatRecColumns.CAT_ID + ") ON CONFLICT REPLACE" + ")";

        public static final String CREATE_PROP_REC_TABLE =
                "CREATE TABLE " + PROP_REC_TABLE + " (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                        PropRecColumns.REC_ID + " INTEGER NOT NULL , " +
                        PropRecColumns.PROP_ID + " INTEGER NOT NULL , " +
                        "local INTEGER NOT NULL , " +
                        "synced INTEGER NOT NULL , " +
                        "error INTEGER , " +
                        "UNIQUE (" + PropRecColumns.REC_ID + ", " + PropRecColumns.PROP_ID + ") ON CONFLICT REPLACE" + ")";

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The tables are created without foreign keys, so link rows can refer to ids absent
            // from rec, cat, reg or prop; the INNER JOINs in query simply drop such rows.
            db.execSQL(CREATE_REC_TABLE);
            db.execSQL(CREATE_REG_TABLE);
            db.execSQL(CREATE_CAT_TABLE);
            db.execSQL(CREATE_PROP_TABLE);

            db.execSQL(CREATE_REG_REC_TABLE);
            db.execSQL(CREATE_CAT_REC_TABLE);
            db.execSQL(CREATE_PROP_REC_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // No migration is done: all seven tables are dropped and onCreate rebuilds them empty,
            // whatever the old and new versions are.
            Logger.w(
                    TAG,
                    "Upgrading database from version " + oldVersion + " to " + newVersion
                            + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + REC_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + REG_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + CAT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + PROP_TABLE);

            db.execSQL("DROP TABLE IF EXISTS " + REG_REC_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + CAT_REC_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + PROP_REC_TABLE);

            onCreate(db);
        }
    }

    /**
     * Opened once in onCreate and used directly by every query, insert, delete and batch; it is
     * null when opening failed.
     */
    public SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        SQLiteOpenHelper databaseHelper = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        try {
            // getWritableDatabase creates or upgrades the file on first call, so schema errors
            // surface here as SQLiteException; returning false reports the provider as not loaded.
            database = databaseHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            database = null;
            Logger.d(TAG, "Database Opening exception");
        }
        return (database != null);
    }

    @Override
    public String getType(Uri uri) {
        final int match = uriMatcher.match(uri);
        switch (match) {

        }
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Only the single-table cases use the builder; the join cases build SQL text by hand and
        // call rawQuery.
        SelectionBuilder builder = new SelectionBuilder();
        final int match = uriMatcher.match(uri);
        switch (match) {
            case REC: {
                // Table-level URIs pass the caller's selection and args straight through.
                return builder.table(REC_TABLE).where(selection, selectionArgs).query(database, projection, sortOrder);
            }
            case REC_ID: {
                // Id URIs ignore the caller's selection and args and filter only on the local _id
                // read from segment 1; for example rec/42 gives _id=42.
                return builder.table(REC_TABLE).where("_id=?", Rec.getRecId(uri)).query(database, projection, sortOrder);
            }
            case REG: {
                return builder.table(REG_TABLE).where(selection, selectionArgs).query(database, projection, sortOrder);
            }
            case REG_ID: {
                return builder.table(REG_TABLE).where("_id=?", Reg.getRegId(uri)).query(database, projection, sortOrder);
            }
            case CAT: {
                return builder.table(CAT_TABLE).where(selection, selectionArgs).query(database, projection, sortOrder);
            }
            case CAT_ID: {
                return builder.table(CAT_TABLE).where("_id=?", Cat.getCatId(uri)).query(database, projection, sortOrder);
            }
            case PROP: {
                return builder.table(PROP_TABLE).where(selection, selectionArgs).query(database, projection, sortOrder);
            }
            case PROP_ID: {
                return builder.table(PROP_TABLE).where("_id=?", Prop.getPropId(uri)).query(database, projection, sortOrder);
            }
            // For prop/rec/12, returns every prop row whose prop_id has a prop_rec link with
            // rec_id 12, read from segment 2. EXISTS keeps the result to prop columns, one row per
            // prop. projection, selection, selectionArgs and sortOrder are not used.
            case PROP_REC_ID: {
                String cmd = "" +
                        "select * " +
                        "from " + PROP_TABLE + " p " +
                        "where(" +
                        "exists(" +
                        "select null " +
                        "from " + PROP_REC_TABLE + " pr " +
                        "where pr." + PropRecColumns.PROP_ID + "=p." + PropColumns.PROP_ID + " and pr." + PropRecColumns.REC_ID + "=?" +
                        ")" +
                        ")";
                return database.rawQuery(cmd, new String[]{Prop.getRecId(uri)});
            }
            case CAT_REG:
            case CAT_REG_ID_ID:
            case CAT_REG_ID: {
                // Bound args are collected in the order their ? markers appear in the SQL: the
                // caller's selectionArgs first, then one per region id, because the caller's
                // selection text comes before the region clause.
                List<String> pathSegments = uri.getPathSegments();
                List<String> param = new ArrayList<>();
                if (selectionArgs != null && selectionArgs.length > 0) {
                    param.addAll(Arrays.asList(selectionArgs));
                }
                // An empty selection is treated as absent, so that no dangling AND ( is produced
                // below.
                if (TextUtils.isEmpty(selection)) selection = null;
                String regName = null;
                // Every numeric segment after reg becomes a region alternative. For cat/reg/3/7
                // the params gain "3" and "7", and regName becomes reg.region =? OR reg.region =?.
                // Long.parseLong normalises 007 to 7, and a value too large for a long throws and
                // is skipped.
                for (int i = 0; i < pathSegments.size(); i++) {
                    if (PATH_REG.equals(pathSegments.get(i))) {
                        if (i + 1 < pathSegments.size()) {
                            for (int j = i + 1; j < pathSegments.size(); j++) {
                                try {
                                    String s = String.valueOf(Long.parseLong(pathSegments.get(j)));
                                    param.add(s);

                                    if (regName != null) regName += " OR ";
                                    else regName = "";
                                    regName += " " + REG_TABLE + "." + RegColumns.REGION + " =? ";

                                } catch (Exception e) {
                                    // non-numeric segments are skipped
                                }
                            }
                        }
                    }
                }

                // The region alternatives are wrapped in parentheses so the ORs cannot bind with
                // the caller's selection; with selection a=? this gives a=? AND ( reg.region =? OR
                // reg.region =? ).
                if (regName != null) {
                    selection = selection == null ? "(" : selection + " AND (";
                    selection += regName + ")";
                }

                String where = null;
                if (selection != null) {
                    String trim = selection.trim();
                    if (trim.length() > 0)
                        where = " WHERE " + trim;
                }
                // The chain cat, cat_rec, rec, reg_rec, reg keeps only categories with at least
                // one linked rec in a matching region; reg_rec.reg_id is compared with reg.region.
                // GROUP BY cat.cat_id collapses the many join rows to one per category. projection
                // and sortOrder are ignored.
                String pr = "" +
                        "SELECT cat.*  " +
                        "FROM " + CAT_TABLE +
                        " INNER JOIN " + CAT_REC_TABLE + " ON " + CAT_TABLE + "." + CatColumns.CAT_ID + " = " + CAT_REC_TABLE + "." + CatRecColumns.CAT_ID +
                        " INNER JOIN " + REC_TABLE + " ON " + CAT_REC_TABLE + "." + CatRecColumns.REC_ID + " = " + REC_TABLE + "." + RecColumns.REC_ID +
                        " INNER JOIN " + REG_REC_TABLE + " ON " + REC_TABLE + "." + RecColumns.REC_ID + " = " + REG_REC_TABLE + "." + RegRecColumns.REC_ID +
                        " INNER JOIN " + REG_TABLE + " ON " + REG_REC_TABLE + "." + RegRecColumns.REG_ID + " = " + REG_TABLE + "." + RegColumns.REGION +
                        (where != null ? where : "") +
                        " GROUP BY " + CAT_TABLE + "." + CatColumns.CAT_ID +
                        "";
                // When nothing was collected, the caller's selectionArgs, null or empty at this
                // point, are passed unchanged.
                String[] args = param.size() > 0 ? param.toArray(new String[param.size()]) : selectionArgs;
                return database.rawQuery(pr, args);
            }
            case REC_CAT:
            case REC_CAT_ID:
            case REC_ID_CAT:
            case REC_ID_CAT_ID:

            {
                // As in the cat-reg case, the caller's args go first and path ids are appended in
                // path order, matching the order of the where text built below.
                List<String> pathSegments = uri.getPathSegments();
                List<String> param = new ArrayList<>();
                if (selectionArgs != null && selectionArgs.length > 0) {
                    param.addAll(Arrays.asList(selectionArgs));
                }

                String where = null;
                // A numeric segment right after rec filters rec.rec_id, the server id rather than
                // _id as in rec/#, and one right after cat filters cat.cat_id. For rec/5/cat/9 the
                // params gain "5" then "9" and where becomes rec.rec_id =? and cat.cat_id =?. For
                // rec/cat, the segment after rec is cat, which fails to parse and adds nothing.
                for (int i = 0; i < pathSegments.size(); i++) {
                    if (PATH_REC.equals(pathSegments.get(i))) {
                        if (i + 1 < pathSegments.size()) {
                            try {
                                String s = String.valueOf(Long.parseLong(pathSegments.get(i + 1)));
                                param.add(s);

                                if (where != null) where += " and ";
                                else where = "";
                                where += " " + REC_TABLE + "." + RecColumns.REC_ID + " =? ";

                            } catch (Exception e) {
                                // non-numeric segments are skipped
                            }
                        }
                    }
                    if (PATH_CAT.equals(pathSegments.get(i))) {
                        if (i + 1 < pathSegments.size()) {
                            try {
                                String s = String.valueOf(Long.parseLong(pathSegments.get(i + 1)));
                                param.add(s);

                                if (where != null) where += " and ";
                                else where = "";
                                where += " " + CAT_TABLE + "." + CatColumns.CAT_ID + " =? ";

                            } catch (Exception e) {
                                // non-numeric segments are skipped
                            }
                        }
                    }
                }

                // The caller's selection is placed before the path filters so that its ? markers
                // line up with the args collected first.
                String whereClause;
                if (selection != null && selection.trim().length() > 0) {
                    whereClause = " where " + selection;
                    if (where != null) {
                        whereClause += " and " + where;
                    }
                } else if (where != null) {
                    whereClause = " where " + where;
                } else {
                    whereClause = "";
                }

                String orderBy = "";
                if (sortOrder != null && sortOrder.trim().length() > 0) {
                    orderBy = " order by " + sortOrder;
                }
                // Returns one row per cat_rec link: rec.* followed by the four cat columns under
                // their RecCatColumns aliases. projection is ignored, and sortOrder is used only
                // when it is not blank.
                String cmd = "" +
                        "select" +
                        " " + REC_TABLE + ".*" +
                        ", " + CAT_TABLE + "." + CatColumns.CAT_ID + " as " + RecCatColumns.CAT_CAT_ID +
                        ", " + CAT_TABLE + "." + CatColumns.LABEL + " as " + RecCatColumns.CAT_LABEL +
                        ", " + CAT_TABLE + "." + CatColumns.NAME + " as " + RecCatColumns.CAT_NAME +
                        ", " + CAT_TABLE + "." + CatColumns.IS_ACTIVE + " as " + RecCatColumns.CAT_IS_ACTIVE +

                        " from " + REC_TABLE +
                        " inner join " + CAT_REC_TABLE + " on" +
                        " " + REC_TABLE + "." + RecColumns.REC_ID + "=" + CAT_REC_TABLE + "." + CatRecColumns.REC_ID +
                        " inner join " + CAT_TABLE + " on" +
                        " " + CAT_REC_TABLE + "." + CatRecColumns.CAT_ID + "=" + CAT_TABLE + "." + CatColumns.CAT_ID +

                        whereClause +
                        orderBy +
                        "";
                String[] args = param.size() > 0 ? param.toArray(new String[param.size()]) : selectionArgs;
                return database.rawQuery(cmd, args);
            }
            case REC_REG_ID_CAT_ID: {
                // The default sort uses the alias r that both SQL variants give to rec, so a
                // caller's selection or sortOrder must also qualify rec columns with r. or leave
                // them unqualified.
                if (sortOrder == null) {
                    sortOrder = "r." + RecColumns.LABEL;
                }
                String sql = "";
                List<String> param = new ArrayList<>();

                // a positive region id matches links to that region or to region 0
                String regId = Rec.getRegId(uri);
                // A region segment of 0 drops the region filter entirely. For rec/reg/5/cat/7 the
                // params start as 5, 0, 7; for rec/reg/0/cat/7 they are just 7. A digit string too
                // long for a long makes parseLong throw NumberFormatException out of query.
                if (regId != null && regId.length() > 0 && Long.parseLong(regId) > 0) {
                    param.add(regId);
                    param.add("0");
                } else regId = null;

                param.add(Rec.getCatId(uri));

                // The trimmed selection is appended after the EXISTS clauses with a leading and,
                // which is why its args are added after the path params below.
                if (selection != null) selection = selection.trim();
                else selection = "";
                if (selection.length() > 0) selection = " and " + selection;

                // Without a region only the cat_rec EXISTS is applied; otherwise a reg_rec EXISTS
                // accepting either region parameter is added in front of it, using the first two
                // params.
                if (regId == null) {
                    sql = "" +
                            "select * " +
                            "from " + REC_TABLE + " r " +
                            "where (exists ( " +
                            "select null " +
                            "from " + CAT_REC_TABLE + " cr " +
                            "where cr." + CatRecColumns.REC_ID + " = r." + RecColumns.REC_ID + " and ( cr." + CatRecColumns.CAT_ID + " = ? " + ")" + " )) " +
                            selection + " order by " + sortOrder;
                } else {
                    sql = "" +
                            "select * " +
                            "from " + REC_TABLE + " r " +
                            "where (exists (" +
                            "select null " +
                            "from " + REG_REC_TABLE + " rr " +
                            "where rr." + RegRecColumns.REC_ID + " = r." + RecColumns.REC_ID + " and ( rr." + RegRecColumns.REG_ID + " = ? or rr." + RegRecColumns.REG_ID + " = ? " + ")" + " )) and (exists ( " +
                            "select null " +
                            "from " + CAT_REC_TABLE + " cr " +
                            "where cr." + CatRecColumns.REC_ID + " = r." + RecColumns.REC_ID + " and ( cr." + CatRecColumns.CAT_ID + " = ? " + ")" + " )) " +
                            selection + " order by " + sortOrder;
                }
                // selectionArgs go last, matching where selection sits in the SQL.
                if (selectionArgs != null) {
                    param.addAll(Arrays.asList(selectionArgs));
                }
                String[] args = new String[param.size()];
                return database.rawQuery(sql, param.toArray(args));
            }
            case CAT_REC_LINK_ID: {
                // Link rows are looked up by the local _id taken from the last segment, for
                // example cat_rec/8 gives _id=8, which is the URI shape insert returns for
                // CAT_REC.
                return builder.table(CAT_REC_TABLE).where("_id=?", uri.getLastPathSegment()).query(database, projection, sortOrder);
            }
            case PROP_REC_LINK_ID: {
                return builder.table(PROP_REC_TABLE).where("_id=?", uri.getLastPathSegment()).query(database, projection, sortOrder);
            }
            case REG_REC: {
                // reg_rec is only reachable at table level here, with the caller's selection
                // passed through.
                return builder.table(REG_REC_TABLE).where(selection, selectionArgs).query(database, projection, sortOrder);
            }
        }
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only table-level URIs are accepted. SQLiteDatabase.insert returns the new rowid, or -1
        // on failure such as a missing NOT NULL column. The rowid is appended to the entity URI,
        // so a failure yields a URI ending in -1, which the matcher's # patterns do not match.
        final int match = uriMatcher.match(uri);
        switch (match) {
            case REC: {
                return Rec.buildRecUri("" + database.insert(REC_TABLE, null, values));
            }
            case REG: {
                return Reg.buildRegUri("" + database.insert(REG_TABLE, null, values));
            }
            case CAT: {
                return Cat.buildCatUri("" + database.insert(CAT_TABLE, null, values));
            }
            case PROP: {
                return Prop.buildPropUri("" + database.insert(PROP_TABLE, null, values));
            }
            case REG_REC: {
                return RegRec.buildRegRecUri("" + database.insert(REG_REC_TABLE, null, values));
            }
            case CAT_REC: {
                return CatRec.buildCatRecUri("" + database.insert(CAT_REC_TABLE, null, values));
            }
            case PROP_REC: {
                return PropRec.buildPropRecUri("" + database.insert(PROP_REC_TABLE, null, values));
            }
        }
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int match = uriMatcher.match(uri);
        switch (match) {

        }
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes accept only table-level URIs; rows are chosen through the selection rather than
        // an id segment, and the int SelectionBuilder.delete returns is passed back.
        SelectionBuilder builder = new SelectionBuilder();
        final int match = uriMatcher.match(uri);
        switch (match) {
            case REC: {
                return builder.table(REC_TABLE).where(selection, selectionArgs).delete(database);
            }
            case REG: {
                return builder.table(REG_TABLE).where(selection, selectionArgs).delete(database);
            }
            case CAT: {
                return builder.table(CAT_TABLE).where(selection, selectionArgs).delete(database);
            }
            case PROP: {
                return builder.table(PROP_TABLE).where(selection, selectionArgs).delete(database);
            }
            case REG_REC: {
                return builder.table(REG_REC_TABLE).where(selection, selectionArgs).delete(database);
            }
            case CAT_REC: {
                return builder.table(CAT_REC_TABLE).where(selection, selectionArgs).delete(database);
            }
            case PROP_REC: {
                return builder.table(PROP_REC_TABLE).where(selection, selectionArgs).delete(database);
            }
        }
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // Runs every operation inside one transaction on the shared handle. Each operation is
        // applied against this provider, so its insert or delete joins the transaction, and it
        // receives the results array filled so far so that back-references to earlier results by
        // index work. If any operation throws, setTransactionSuccessful is skipped and
        // endTransaction rolls all changes back.
        database.beginTransaction();
        try {
            final int size = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[size];
            for (int i = 0; i < size; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            database.setTransactionSuccessful();
            return results;
        } finally {
            database.endTransaction();
        }
    }

    //region Entities
    public static class Rec extends RaltenorContract.BaseEntity implements RecColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {
        public static final Uri URI_CONTENT = getContentUri().buildUpon().appendPath(PATH_REC).build();

        public static Uri buildRecUri(String recId) {
            return URI_CONTENT.buildUpon().appendPath(recId).build();
        }

        public static String getRecId(Uri uri) {
            // Position 1 of rec/42 is 42, which query compares with the local _id.
            return uri.getPathSegments().get(1);
        }

        public static String getRegId(Uri uri) {
            // Positions 2 and 4 of rec/reg/5/cat/7 are 5 and 7, the shape buildRecRegCatUri
            // produces.
            return uri.getPathSegments().get(2);
        }

        public static String getCatId(Uri uri) {
            return uri.getPathSegments().get(4);
        }

        public static Uri buildRecRegCatUri(String regId, String catId) {
            return URI_CONTENT.buildUpon()
                    .appendPath(PATH_REG)
                    .appendPath(regId)
                    .appendPath(PATH_CAT)
                    .appendPath(catId)
                    .build();

        }

        public static CursorLoader buildRecLoader(final Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
            return new RecCursorLoader(context, URI_CONTENT, projection, selection, selectionArgs, sortOrder, listener);
        }

        public static CursorLoader buildRecLoaderFilterRegCat(final Context context, String regId, String catId, String[] projection, String selection, String[] selectionArgs, String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
            // Uses the rec/reg/{regId}/cat/{catId} shape, so both ids must be digit strings for
            // the matcher; a regId of 0 returns the category's recs without any region filter.
            Uri uri = buildRecRegCatUri(regId, catId);
            return new RecCursorLoader(context, uri, projection, selection, selectionArgs, sortOrder, listener);
        }

    }

    public static class Reg extends RaltenorContract.BaseEntity implements RegColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {
        public static final Uri URI_CONTENT = getContentUri().buildUpon().appendPath(PATH_REG).build();

        public static Uri buildRegUri(String regId) {
            // insert passes the new rowid here, so the returned URI resolves by _id in query.
            return buildRegIdUri(regId);
        }

        public static Uri buildRegIdUri(String regId) {
            return URI_CONTENT.buildUpon().appendPath(regId).build();
        }

        public static String getRegId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static CursorLoader buildRegLoader(final Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
            // Every reg loader also goes through RecCursorLoader, so loading regions starts the
            // same rec refresh request.
            return new RecCursorLoader(context, URI_CONTENT, projection, selection, selectionArgs, sortOrder, listener);
        }

        public static CursorLoader buildRegLoader(final Context context, String regId, String[] projection, String selection, String[] selectionArgs, String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
            return new RecCursorLoader(context, buildRegIdUri(regId), projection, selection, selectionArgs, sortOrder, listener);
        }

    }

    public static class Cat extends RaltenorContract.BaseEntity implements CatColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {
        public static final Uri URI_CONTENT = getContentUri().buildUpon().appendPath(PATH_CAT).build();

        public static Uri buildCatUri(String catId) {
            return buildCatIdUri(catId);
        }

        /**
         * null or no ids give cat/reg, one id gives cat/reg/3 and two give cat/reg/3/7; ids must
         * be digit strings, and three or more produce a URI the matcher rejects.
         */
        public static Uri buildCatRegUri(String... regId) {
            Uri.Builder builder = URI_CONTENT.buildUpon();
            builder.appendPath(PATH_REG);
            if (regId != null && regId.length > 0) {
                for (String id : regId) builder.appendPath(id);
            }

            return builder.build();
        }

        public static CursorLoader buildCatRegLoader(final Context context, String[] regId, String[] projection, String selection, String[] selectionArgs, String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
            return new RecCursorLoader(context, buildCatRegUri(regId), projection, selection, selectionArgs, sortOrder, listener);
        }

        public static Uri buildCatIdUri(String catId) {
            return URI_CONTENT.buildUpon().appendPath(catId).build();
        }

        public static String getCatId(Uri uri) {
            // Position 1 of cat/3 is 3, which query compares with the local _id.
            return uri.getPathSegments().get(1);
        }

    }

    public static class Prop extends RaltenorContract.BaseEntity implements PropColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {
        public static final Uri URI_CONTENT = getContentUri().buildUpon().appendPath(PATH_PROP).build();

        public static Uri buildPropUri(String propId) {
            return buildPropIdUri(propId);
        }

        public static Uri buildPropIdUri(String propId) {
            return URI_CONTENT.buildUpon().appendPath(propId).build();
        }

        public static String getPropId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static String getRecId(Uri uri) {
            // Position 2 of prop/rec/12 is the rec id 12 that buildRecPropUri appends.
            return uri.getPathSegments().get(2);
        }

        public static CursorLoader buildPropLoader(final Context context, String[] projection, String selection, String[] selectionArgs, String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
            return new RecCursorLoader(context, URI_CONTENT, projection, selection, selectionArgs, sortOrder, listener);
        }

        public static CursorLoader buildPropLoaderWithRec(final Context context, String recId, String[] projection, String selection, String[] selectionArgs, String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
            // prop/rec/{recId} selects the props linked to that rec_id through prop_rec.
            return new RecCursorLoader(context, buildRecPropUri(recId), projection, selection, selectionArgs, sortOrder, listener);
        }

        public static CursorLoader buildPropLoader(final Context context, String propId, String[] projection, String selection, String[] selectionArgs, String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
            return new RecCursorLoader(context, buildPropIdUri(propId), projection, selection, selectionArgs, sortOrder, listener);
        }

        public static Uri buildRecPropUri(String recId) {
            return URI_CONTENT.buildUpon()
                    .appendPath(PATH_REC).appendPath(recId)
                    .build();
        }
    }

    public static class PropRec extends RaltenorContract.BaseEntity implements PropRecColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {
        /**
         * URI_CONTENT is prop_rec, so buildPropRecIdUri gives prop_rec/{id}, which query resolves
         * by local _id.
         */
        public static final Uri URI_CONTENT = getContentUri().buildUpon().appendPath(PROP_REC_TABLE).build();

        public static Uri buildPropRecUri(String rId) {
            return buildPropRecIdUri(rId);
        }

        public static Uri buildPropRecIdUri(String pRecId) {
            return URI_CONTENT.buildUpon().appendPath(pRecId).build();
        }

        public static CursorLoader buildCatRecLoader(final Context context, String catRecId, String[] projection, String selection, String[] selectionArgs, String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
            return new RecCursorLoader(context, buildPropRecIdUri(catRecId), projection, selection, selectionArgs, sortOrder, listener);
        }

    }

    public static class CatRec extends RaltenorContract.BaseEntity implements CatRecColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {
        /**
         * URI_CONTENT is cat_rec; insert returns cat_rec/{rowid} through buildCatRecUri, and query
         * resolves that shape by local _id.
         */
        public static final Uri URI_CONTENT = getContentUri().buildUpon().appendPath(CAT_REC_TABLE).build();

        public static Uri buildCatRecUri(String rId) {
            return buildCatRecIdUri(rId);
        }

        public static Uri buildCatRecIdUri(String pRecId) {
            return URI_CONTENT.buildUpon().appendPath(pRecId).build();
        }

        public static CursorLoader buildCatRecLoader(final Context context, String catRecId, String[] projection, String selection, String[] selectionArgs, String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
            return new RecCursorLoader(context, buildCatRecIdUri(catRecId), projection, selection, selectionArgs, sortOrder, listener);
        }

    }

    public static class RegRec extends RaltenorContract.BaseEntity implements RegRecColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {
        /**
         * insert returns reg_rec/{rowid} from here for REG_REC inserts.
         */
        public static final Uri URI_CONTENT = getContentUri().buildUpon().appendPath(REG_REC_TABLE).build();

        public static Uri buildRegRecUri(String rId) {
            return URI_CONTENT.buildUpon().appendPath(rId).build();
        }

    }

    public static class RecCat extends RaltenorContract.BaseEntity implements RecCatColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns, RecColumns {
        /**
         * URI_CONTENT is rec/cat, the unfiltered form of the rec-cat join.
         */
        public static final Uri URI_CONTENT = getContentUri().buildUpon().appendPath(PATH_REC).appendPath(PATH_CAT).build();

        /**
         * Either id may be null: (null, null) gives rec/cat, (null, 9) gives rec/cat/9, (5, null)
         * gives rec/5/cat and (5, 9) gives rec/5/cat/9. All four shapes are registered and share
         * one query case.
         */
        public static Uri buildRecCatUri(String recId, String catId) {
            Uri uri = getContentUri().buildUpon().appendPath(PATH_REC).build();
            if (recId != null) {
                uri = uri.buildUpon().appendPath(recId).build();
            }
            uri = uri.buildUpon().appendPath(PATH_CAT).build();
            if (catId != null) {
                uri = uri.buildUpon().appendPath(catId).build();
            }
            return uri;
        }

        public static CursorLoader buildRecCatLoaderFilterRegCat(final Context context, String regId, String catId, String[] projection, String selection, String[] selectionArgs, String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
            Uri uri = buildRecCatUri(regId, catId);
            return new RecCursorLoader(context, uri, projection, selection, selectionArgs, sortOrder, listener);
        }

    }
    //endregion

    public static class RecCursorLoader extends RemoteServiceCursorLoader {
        /**
         * Both URI-taking constructors hand their arguments to RemoteServiceCursorLoader; this one
         * also passes the listener.
         */
        public RecCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
            super(context, uri, projection, selection, selectionArgs, sortOrder, listener, null);

        }

        public RecCursorLoader(Context context) {
            super(context);
        }

        public RecCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            super(context, uri, projection, selection, selectionArgs, sortOrder, null);

        }

        @Override
        public Bundle getDefaultExtra() {
            // Starts from the base extras and adds the progress message resource and a cancelable
            // flag under the RemoteCursorLoader.* keys.
            Bundle bundle = super.getDefaultExtra();
            bundle.putInt("RemoteCursorLoader.MESSAGE_ID", R.string.obnovlyau_poluchateley_platejey);
            bundle.putBoolean("RemoteCursorLoader.CANCELABLE", true);
            return bundle;
        }

        @Override
        public boolean preValidate() {
            // Reports the recs_local_update preference, which stays false until onRemoteSuccess
            // first stores true.
            return PrefsSync.getExchanger().getPrefs(getContext()).getBoolean("recs_local_update", false);
        }

        @Override
        public void loadRemoteData(MessageBox box, boolean forceLoadFromRemote) {
            // The last stored server update time is sent with the request, or null when none has
            // been stored, together with this loader's id.
            String updateTime = PrefsSync.getExchanger().getPrefs(getContext()).getString("recs_server_update_time", null);
            RemoteRequest.startGetRec(getContext(), box, getId(), updateTime);
        }

        @Override
        public Cursor onRemoteSuccess() {
            // The flag is written before delegating, so later preValidate calls return true.
            PrefsSync.getExchanger().writeBoolean(getContext(), "recs_local_update", true);
            return super.onRemoteSuccess();
        }
    }

}
