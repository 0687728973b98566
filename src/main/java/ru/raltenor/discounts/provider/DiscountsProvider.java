/*
 * Serves a discounts SQLite database through Android's ContentProvider interface, turning each
 * content URI into a match code that selects a table, a view or a hand-written SQL query.
 * setContentAuthority has to run first: it sets the base URI and builds the UriMatcher consulted
 * by query, insert, update and delete, and the nested entity classes read that base URI when they
 * initialise. Plain table and view access goes through SelectionBuilder, while the joined company
 * and company point lists keep only discounts active at the current local time and aggregate their
 * categories, card types and stored distances. Inserts, deletes and the id and length updates
 * notify the ContentResolver on the written URI, which reaches cursors that query registered on
 * that URI.
 */
package ru.raltenor.discounts.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

import ru.raltenor.utils.Logger;
import ru.raltenor.utils.project.SelectionBuilder;
import ru.raltenor.provider.RaltenorContract;

public class DiscountsProvider extends ContentProvider {


    /**
     * Log tag for the verbose lines written by delete, insert and update; the SQL logged by
     * rawQueryLogged uses the fixed tags selection and selectionArgs instead.
     */
    public static final String TAG = DiscountsProvider.class.getSimpleName();
    public static final String DATABASE_NAME = "discounts.db";
    public static final int DATABASE_VERSION = 32;


    /**
     * Null until setContentAuthority runs; buildUriMatcher reads it, so the matcher, the base URI
     * and every entity URI built from it depend on that call happening before any other use of
     * this class.
     */
    public static String CONTENT_AUTHORITY;

    /**
     * Matcher used to resolve URI patterns to integer values.
     */
    public static UriMatcher uriMatcher;

    /**
     * Base URI.
     */
    public static Uri baseUri;


    /**
     * URI paths.
     */
    public static final String PATH_CARD_TYPE = "card_type";
    public static final String PATH_DISCOUNT_CAT = "discount_cat";
    public static final String PATH_COMPANY = "company";
    public static final String PATH_COMPANY_POINT = "company_point";
    public static final String PATH_DISCOUNT = "discount";
    public static final String PATH_COMPANY_POINT_UPDATE_LENGTH = "company_point_update_length";
    public static final String PATH_COMPANY_WITH_LENGTH = "company_with_length";
    public static final String PATH_COMPANY_WITH_LENGTH_CATEGORIES = "company_with_length_categories";
    public static final String PATH_COMPANY_POINT_WITH_CATEGORIES = "company_point_with_categories";
    public static final String PATH_COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH = "company_point_with_categories_group_by_company_search";

    /**
     * MATCHER KEYS
     */
    public static final int CARD_TYPE = 101;
    /**
     * Match codes are grouped by hundreds per entity: 5xx holds the company point list (501), a
     * single point by numeric id (502) and the length update (503), while 6xx and 7xx hold the
     * view-based selects. The switches below branch on these codes, not on the paths.
     */
    public static final int DISCOUNT_CAT = 201;
    public static final int COMPANY = 301;
    public static final int DISCOUNT = 401;
    public static final int COMPANY_POINT = 501;
    public static final int COMPANY_POINT_ID = 502;
    public static final int COMPANY_POINT_UPDATE_LENGTH = 503;
    public static final int COMPANY_WITH_LENGTH = 601;
    public static final int COMPANY_WITH_LENGTH_CATEGORIES = 602;
    public static final int COMPANY_POINT_WITH_CATEGORIES = 701;
    public static final int COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH = 702;



    /**
     * SQLite expression for the current local time as seconds since the epoch, padded with spaces
     * for concatenation. The queries keep a discount only when start < now < end, strictly: with
     * start 1000 and end 2000, now 1500 passes, while now 1000 or now 2000 is excluded.
     */
    public static final String DATETIME_NOW_LOCALTIME = " strftime('%s','now','LOCALTIME') ";

    /**
     * @return base content uri of the provider
     */
    public static Uri getBaseUri() {
        // Null until setContentAuthority runs; the entity classes call this from their static
        // initialisers.
        return baseUri;
    }

    /**
     * Builds UriMatcher that is used to determine query type given a {@link Uri}.
     */
    public static UriMatcher buildUriMatcher() {
        // UriMatcher.NO_MATCH makes match return -1 for an unknown URI, which every switch in this
        // class sends to its default branch.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String auth = CONTENT_AUTHORITY;

        /**
         * CRUD queries.
         */
        matcher.addURI(auth, PATH_CARD_TYPE, CARD_TYPE);
        matcher.addURI(auth, PATH_DISCOUNT_CAT, DISCOUNT_CAT);
        matcher.addURI(auth, PATH_COMPANY, COMPANY);
        matcher.addURI(auth, PATH_DISCOUNT, DISCOUNT);
        matcher.addURI(auth, PATH_COMPANY_POINT, COMPANY_POINT);
        // The # wildcard accepts only a segment of digits: company_point/42 resolves to
        // COMPANY_POINT_ID, while company_point/abc resolves to nothing.
        matcher.addURI(auth, PATH_COMPANY_POINT + "/#", COMPANY_POINT_ID);
        matcher.addURI(auth, PATH_COMPANY_POINT_UPDATE_LENGTH, COMPANY_POINT_UPDATE_LENGTH);


        /**
         * SELECTS FROM VIEWS.
         */

        matcher.addURI(auth, PATH_COMPANY_WITH_LENGTH, COMPANY_WITH_LENGTH);
        matcher.addURI(auth, PATH_COMPANY_WITH_LENGTH_CATEGORIES, COMPANY_WITH_LENGTH_CATEGORIES);
        matcher.addURI(auth, PATH_COMPANY_POINT_WITH_CATEGORIES, COMPANY_POINT_WITH_CATEGORIES);
        matcher.addURI(auth, PATH_COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH, COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH);
        return matcher;
    }

    public static void setContentAuthority(String contentAuthority) {
        CONTENT_AUTHORITY = contentAuthority;
        baseUri = Uri.parse("content://" + CONTENT_AUTHORITY);

        // Built after CONTENT_AUTHORITY is assigned because buildUriMatcher registers every
        // pattern under that field's value.
        uriMatcher = buildUriMatcher();
    }

    /**
     * Creates a SelectionBuilder for the table or view of the given match.
     */
    public final SelectionBuilder getSelectionBuilder(Uri uri, int match) {
        // Takes a match already computed by the caller, so queryByMatch does not run the matcher
        // twice. Each supported code maps to exactly one table or view name.
        final SelectionBuilder builder = new SelectionBuilder();

        switch (match) {
            case CARD_TYPE: {
                return builder.table(Table.CARD_TYPE.tableName());
            }
            case DISCOUNT_CAT: {
                return builder.table(Table.DISCOUNT_CAT.tableName());
            }
            case COMPANY: {
                return builder.table(Table.COMPANY.tableName());
            }
            case DISCOUNT : {
                return builder.table(Table.DISCOUNT.tableName());
            }
            case COMPANY_POINT: {
                return builder.table(Table.COMPANY_POINT.tableName());
            }

            case COMPANY_WITH_LENGTH : {
                // Views are handed to the builder through table() the same way as tables.
                return builder.table(View.COMPANY_WITH_LENGTH.viewName());
            }
            case COMPANY_POINT_WITH_CATEGORIES : {
                return builder.table(View.COMPANY_POINT_WITH_CATEGORIES.viewName());
            }
            default: {
                // Reached by COMPANY_POINT_ID, COMPANY_POINT_UPDATE_LENGTH, the two hand-written
                // select codes and -1 for unknown URIs.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }

        }
    }


    /**
     * Same code-to-name mapping as getSelectionBuilder but matches the URI itself; delete and the
     * default branch of update use it. A new table has to be added to both switches to be
     * reachable through every path.
     */
    public final SelectionBuilder buildSelectionBuilder(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = uriMatcher.match(uri);
        switch (match) {
            case CARD_TYPE: {
                return builder.table(Table.CARD_TYPE.tableName());
            }
            case DISCOUNT_CAT: {
                return builder.table(Table.DISCOUNT_CAT.tableName());
            }
            case COMPANY: {
                return builder.table(Table.COMPANY.tableName());
            }
            case DISCOUNT: {
                return builder.table(Table.DISCOUNT.tableName());
            }
            case COMPANY_POINT: {

                return builder.table(Table.COMPANY_POINT
                        .tableName());
            }

            case COMPANY_WITH_LENGTH: {
                return builder.table(View.COMPANY_WITH_LENGTH.viewName());
            }

            case COMPANY_POINT_WITH_CATEGORIES: {
                return builder.table(View.COMPANY_POINT_WITH_CATEGORIES.viewName());
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @Override
    public boolean onCreate() {
        // Returns true without opening the database; the helper is fetched and the database opened
        // on the first call that uses getDbHelper.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        Logger.v(TAG, "delete(uri=" + uri + ")");

        final SQLiteDatabase db = getDbHelper().getWritableDatabase();
        // An unmapped URI, such as a company_point/42 id URI, throws here before any row is
        // removed and before observers are notified.
        final SelectionBuilder builder = buildSelectionBuilder(uri);

        int rowsDeleted = builder.where(selection, selectionArgs).delete(db);
        // Runs even when zero rows matched, so observing cursors on this URI are asked to reload
        // either way.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }


    /**
     * Lists company points joined with their company name, nearest first by stored length.
     * selectionArgs bind the ? markers of selection in order, since the surrounding SQL has none
     * of its own; projection does not reach this method, so the columns are fixed.
     */
    public final Cursor queryCompanyPoints(String selection, String[] selectionArgs, String orderBy) {

        String selectionClause = "";
        if (!TextUtils.isEmpty(selection)) {
            selectionClause = " WHERE " + selection;
        }

        // orderBy is appended directly after the length column with no comma: orderBy DESC gives
        // ORDER BY company_point.cp_length DESC, and an empty orderBy leaves plain ascending
        // length order.
        String orderByClause = " ORDER BY " + Table.COMPANY_POINT.fullColumnName(CompanyPointColumns.LENGTH) + " ";
        if (!TextUtils.isEmpty(orderBy)) {
            orderByClause += orderBy;

        }

        // Selects every company_point column plus c_name; the inner join drops points whose
        // cp_company_id has no matching company row.
        String queryString = " SELECT " + Table.COMPANY_POINT.tableName() + ".*, " + Table.COMPANY.fullColumnName(CompanyColumns.NAME) +
                " FROM " + Table.COMPANY_POINT.tableName() + " INNER JOIN " + Table.COMPANY.tableName() +
                " ON " + Table.COMPANY_POINT.fullColumnName(CompanyPointColumns.COMPANY_ID) + " = " + Table.COMPANY.fullColumnName(CompanyColumns.COMPANY_ID) + " " +
                selectionClause + " " + orderByClause;

        // The writable handle is used for reads here as in the other query methods.
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        return rawQueryLogged(db, queryString, selectionArgs);
    }


    /**
     * Returns one row per company point whose company has at least one discount active now, with
     * the category and card type ids of all those discounts. Example: a company with points P1 and
     * P2 and active discounts in categories 3 and 7 yields two rows, each with category ids ,3,7,
     * in an order SQLite does not fix.
     */
    public final Cursor queryCompanyPointsWithCategories(String selection, String[] selectionArgs, String orderBy) {
        if (!TextUtils.isEmpty(selection)) {
            // The parentheses keep an OR inside the caller's selection from escaping the AND that
            // joins it to the fixed WHERE clause: a OR b becomes AND ( a OR b ).
            selection = " AND ( " + selection + " ) \n";
        } else {
            selection = "";
        }
        String orderByClause = "";
        if (!TextUtils.isEmpty(orderBy)) {
            orderByClause = " ORDER BY " + orderBy;
        }

        // The subquery aliased d filters discounts to those active now before the join, so its
        // column d_company_id is named literally. Leading and trailing commas wrap each list so
        // every id sits between commas, letting a pattern such as %,3,% find id 3 without matching
        // 13. Table.COMPANY is concatenated by its enum constant name COMPANY, which SQLite
        // resolves to the company table because identifiers are case-insensitive; the IN subquery
        // keeps only points whose company row exists.
        String queryString = "SELECT\n" +

                "   " + Table.COMPANY_POINT.fullColumnName(CompanyPointWithCategoryViewColumns.ID) + " AS " + CompanyPointWithCategoryViewColumns.ID + ", \n" +
                "   " + CompanyPointColumns.COMPANY_POINT_ID + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_POINT_ID + ", \n" +
                "   " + CompanyPointColumns.COMPANY_ID + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_ID + ", \n" +
                "   " + CompanyPointColumns.COMPANY_NAME + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_NAME + ", \n" +
                "   " + CompanyPointColumns.COMPANY_NORMALIZED_NAME + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_NORMALIZED_NAME + ", \n" +
                "   " + CompanyPointColumns.NORMALIZED_ADDRESS + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_POINT_NORMALIZED_ADDRESS + ", \n" +
                "   " + CompanyPointColumns.LATITUDE + " AS " + CompanyPointWithCategoryViewColumns.LATITUDE + ", \n" +
                "   " + CompanyPointColumns.LONGITUDE + " AS " + CompanyPointWithCategoryViewColumns.LONGITUDE + ", \n" +

                "   \",\" || GROUP_CONCAT(" + DiscountColumns.CATEGORY_ID + ") || \",\" AS "+ CompanyPointWithCategoryViewColumns.CATEGORY_IDS + ", \n" +
                "   \",\" || GROUP_CONCAT(" + DiscountColumns.CARD_TYPE_IDS + " ) || \",\" AS "+ CompanyPointWithCategoryViewColumns.CARD_TYPE_IDS + " \n" +
                "  FROM " + Table.COMPANY_POINT.tableName() + " \n" +
                "      INNER JOIN ( \n" +
                "                   SELECT * \n" +
                "                   FROM " + Table.DISCOUNT.tableName() + " \n" +
                "                   WHERE " + DATETIME_NOW_LOCALTIME + " > " + DiscountColumns.START_DATE + " \n" +
                "                       AND " + DATETIME_NOW_LOCALTIME +  " < " + DiscountColumns.END_DATE + ") AS d \n" +
                "       ON " + CompanyPointColumns.COMPANY_ID + " = d_company_id \n" +
                "  WHERE " + CompanyPointColumns.COMPANY_ID  + " IN  ( SELECT " + CompanyColumns.COMPANY_ID  + " FROM " + Table.COMPANY + " ) \n" +
                selection +
                "  GROUP BY cp_company_point_id \n" + orderByClause;

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        return rawQueryLogged(db, queryString, selectionArgs);
    }


    /**
     * Collapses company points to one row per company for text search, keeping the smallest stored
     * length and ordering companies by it; there is no orderBy parameter. Each point row is joined
     * with every discount of its company, and rows outside the active date window are dropped in
     * the WHERE clause before grouping.
     */
    public final Cursor queryCompanyPointsGroupByCompanySearch(String selection, String[] selectionArgs) {
        if (!TextUtils.isEmpty(selection)) {
            // Wrapped in parentheses so an OR in the caller's selection stays inside it, then
            // appended after the date condition.
            selection = " AND ( " + selection + " ) \n";
        } else {
            selection = "";
        }


        // Aggregates per company: MAX(d_min_d) and MAX(d_max_d) take the highest value of each
        // column, so discounts with minimums 5 and 15 report 15; MIN(cp_length) takes the smallest
        // stored length. Card type values are joined with commas inside brackets, so values A and
        // B give [A,B], while id lists use the comma-wrapped form. The select list qualifies
        // columns by the cp and d aliases; the unqualified names in WHERE, GROUP BY and ORDER BY
        // still resolve because each prefix belongs to one table.
        String queryString = "SELECT\n" +

                "   cp." + CompanyPointWithCategoryViewColumns.ID + " AS " + CompanyPointWithCategoryViewColumns.ID + ", \n" +
                "   cp." + CompanyPointColumns.COMPANY_POINT_ID + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_POINT_ID + ", \n" +
                "   cp." + CompanyPointColumns.COMPANY_ID + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_ID + ", \n" +
                "   cp." + CompanyPointColumns.COMPANY_NAME + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_NAME + ", \n" +
                "   cp." + CompanyPointColumns.COMPANY_NORMALIZED_NAME + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_NORMALIZED_NAME + ", \n" +
                "   cp." + CompanyPointColumns.ADDRESS + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_POINT_ADDRESS + ", \n" +
                "   cp." + CompanyPointColumns.NORMALIZED_ADDRESS + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_POINT_NORMALIZED_ADDRESS + ", \n" +
                "   cp." + CompanyPointColumns.LATITUDE + " AS " + CompanyPointWithCategoryViewColumns.LATITUDE + ", \n" +
                "   cp." + CompanyPointColumns.LONGITUDE + " AS " + CompanyPointWithCategoryViewColumns.LONGITUDE + ", \n" +
                "   cp." + CompanyPointColumns.MAP_REGION_ID + " AS " + CompanyPointWithCategoryViewColumns.MAP_REGION_ID + ", \n" +

                "   \",\" || GROUP_CONCAT(d." + DiscountColumns.CATEGORY_ID + ") || \",\" AS " + CompanyPointWithCategoryViewColumns.CATEGORY_IDS + ", \n" +
                "   \",\" || GROUP_CONCAT(d." + DiscountColumns.CARD_TYPE_IDS + " ) || \",\" AS " + CompanyPointWithCategoryViewColumns.CARD_TYPE_IDS + ", \n" +
                "   \"[\" || GROUP_CONCAT(d." + DiscountColumns.CARD_TYPES + " ) || \"]\" AS " + CompanyPointWithCategoryViewColumns.CARD_TYPES + ", \n" +
                "   MAX(d." + DiscountColumns.MIN_D + ") AS " + CompanyPointWithCategoryViewColumns.MIN_D + ", \n" +
                "   MAX(d." + DiscountColumns.MAX_D + ") AS " + CompanyPointWithCategoryViewColumns.MAX_D + ", \n" +
                "   MIN(cp." + CompanyPointColumns.LENGTH + ") AS " + CompanyPointWithCategoryViewColumns.LENGTH + " \n" +
                "  FROM " + Table.COMPANY_POINT.tableName() + " AS cp \n" +
                "    INNER JOIN " + Table.DISCOUNT.tableName() + " AS d \n" +
                "     ON cp." + CompanyPointColumns.COMPANY_ID + " = d." + DiscountColumns.COMPANY_ID + " \n" +
                "  WHERE  ( " + DATETIME_NOW_LOCALTIME + " > " + DiscountColumns.START_DATE + " \n" +
                "          AND " + DATETIME_NOW_LOCALTIME +  " < " + DiscountColumns.END_DATE + ")\n" +
                        selection +
                "  GROUP BY " + CompanyPointColumns.COMPANY_ID + " \n" +
                "  ORDER BY " + CompanyPointColumns.LENGTH;

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        return rawQueryLogged(db, queryString, selectionArgs);
    }


    /**
     * Each call asks DiscountsDBSQLiteOpenHelper.getInstance for the helper tied to this
     * provider's context.
     */
    public DiscountsDBSQLiteOpenHelper getDbHelper() {
        return DiscountsDBSQLiteOpenHelper.getInstance(getContext());
    }

    /**
     * Single-entry cache used by insert: the last URI seen, its match code and its log text.
     * insert reads and writes all three inside synchronized (this), keeping them consistent with
     * each other.
     */
    public Uri lastInsertUri;
    public int lastInsertMatch;
    public String lastInsertLog;

    @Override
    public String getType(Uri uri) {
        final int match = uriMatcher.match(uri);
        switch (match) {

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Lists companies from the company_with_length view that have a discount active now, one row
     * per company, with discount data summarised. MIN of d_min_d and MAX of d_max_d span all
     * active discounts: ranges 5 to 10 and 15 to 20 give d_min_d 5 and d_max_d 20. The aliases
     * reuse the discount column names, so callers read them with the DiscountColumns constants.
     */
    public final Cursor queryCompanyWithLength(String selection, String[] selectionArgs, String orderBy) {

        String selectionClause = "";
        if (!TextUtils.isEmpty(selection)) {
            // Both branches add the active-date window; a caller selection is parenthesised and
            // ANDed in front of it, so the window applies whether or not one is given.
            selectionClause = " WHERE ( " + selection +
                    " ) AND ( " + DATETIME_NOW_LOCALTIME + " > " + DiscountColumns.START_DATE + " " +
                    "AND " + DATETIME_NOW_LOCALTIME +  " < " + DiscountColumns.END_DATE + " ) ";
        } else {
            selectionClause = " WHERE ( " +
                    DATETIME_NOW_LOCALTIME + " > " + DiscountColumns.START_DATE + " " +
                    "AND " + DATETIME_NOW_LOCALTIME +  " < " + DiscountColumns.END_DATE + "" +
                     " ) ";
        }


        String orderByClause = "";
        if (!TextUtils.isEmpty(orderBy)) {
            orderByClause = " ORDER BY " + orderBy;
        }

        // c.* carries every column of the view; card type values are joined inside brackets and
        // card type ids wrapped in commas, the same formats used by the company point queries.
        String queryString = "SELECT c.*, \n" +
                "  MIN(d." + DiscountColumns.MIN_D + ") AS " + DiscountColumns.MIN_D + ", \n" +
                "  MAX(d." + DiscountColumns.MAX_D + ") AS " + DiscountColumns.MAX_D + ", \n" +
                "  \"[\" || GROUP_CONCAT(d." + DiscountColumns.CARD_TYPES + ")  || \"]\" AS " + DiscountColumns.CARD_TYPES + ", \n" +
                "  \",\" || GROUP_CONCAT(d." + DiscountColumns.CARD_TYPE_IDS + ") || \",\" AS " + DiscountColumns.CARD_TYPE_IDS + " \n" +
                " FROM " + View.COMPANY_WITH_LENGTH.viewName() + " AS c \n" +
                " INNER JOIN " + Table.DISCOUNT.tableName() + " AS d \n" +
                " ON c." + CompanyWithLengthViewColumns.COMPANY_ID + " = d." + DiscountColumns.COMPANY_ID + " \n" +
                selectionClause +
                " \n" +
                " GROUP BY c." + CompanyWithLengthViewColumns.COMPANY_ID + " \n" +
                orderByClause + " \n";

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        return rawQueryLogged(db, queryString, selectionArgs);

    }

    /**
     * Logs the final SQL and its arguments at info level before running them; Arrays.toString
     * turns a null argument array into the text null, so the log line needs no null check.
     */
    public final Cursor rawQueryLogged(SQLiteDatabase db, String selection, String[] selection_args) {

        Logger.i("selection", selection);
        Logger.i("selectionArgs",  Arrays.toString(selection_args));
        // rawQuery binds selection_args to the ? markers in order, so their count has to match the
        // markers in the SQL.
        return db.rawQuery(selection, selection_args);
    }

    /**
     * Generic path for codes without hand-written SQL: the builder names the table or view, then
     * applies the caller's selection, arguments, projection and order.
     */
    public final Cursor queryByMatch(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy, int match) {

        SelectionBuilder builder = getSelectionBuilder(uri, match);

        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        Cursor cursor = builder.where(selection, selectionArgs).query(db, projection, orderBy);
        return cursor;

    }

    /**
     * Four URIs are served by hand-written SQL; every other URI goes through SelectionBuilder and
     * must be mapped in getSelectionBuilder, or an UnsupportedOperationException is thrown. The
     * cursor watches its URI, so the lists follow the inserts and deletes that notify it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {

        Cursor cursor;
        final int match = uriMatcher.match(uri);
        switch (match) {
            case COMPANY_WITH_LENGTH_CATEGORIES : {
                cursor = queryCompanyWithLength(selection, selectionArgs, orderBy);
                break;
            }

            case COMPANY_POINT : {
                cursor = queryCompanyPoints(selection, selectionArgs, orderBy);
                break;
            }

            case COMPANY_POINT_WITH_CATEGORIES : {
                cursor = queryCompanyPointsWithCategories(selection, selectionArgs, orderBy);
                break;
            }

            case COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH : {
                cursor = queryCompanyPointsGroupByCompanySearch(selection, selectionArgs);
                break;
            }

            default: {
                cursor = queryByMatch(uri, projection, selection, selectionArgs, orderBy, match);

            }

        }

        // Registering the request URI lets notifyChange calls from insert, delete and update on
        // that URI reach this cursor; a change notified on a different URI, such as a table
        // written while a view is read, does not.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        int match;
        String insertLog;
        // The lock makes the check and the three-field update atomic, so two threads inserting
        // different URIs cannot pair one URI with the other's match code.
        synchronized (this) {
            // Reuse the last match when the same uri is inserted repeatedly
            if (uri.equals(lastInsertUri)) {
                match = lastInsertMatch;
            } else {
                match = uriMatcher.match(uri);
                lastInsertUri = uri;
                lastInsertMatch = match;
                // The log text is rebuilt only when the URI changes, and reused for every repeat
                // of the same URI.
                lastInsertLog = "insert(uri=" + uri + ")";
            }
            // Copied inside the lock so the logged text belongs to the same URI as match, even if
            // another thread replaces the cache right after.
            insertLog = lastInsertLog;
        }
        Logger.v(TAG, insertLog);

        final SQLiteDatabase db = getDbHelper().getWritableDatabase();

        // Only the five table codes are insertable; views, the id URI, the length update and
        // unknown URIs throw, after the database has been opened but before observers are
        // notified.
        switch (match) {
            case COMPANY: {
                db.insert(Table.COMPANY.tableName(), null, values);
                break;
            }

            case DISCOUNT_CAT : {
                db.insert(Table.DISCOUNT_CAT.tableName(), null, values);
                break;
            }

            case CARD_TYPE : {
                db.insert(Table.CARD_TYPE.tableName(), null, values);
                break;
            }

            case COMPANY_POINT : {
                db.insert(Table.COMPANY_POINT.tableName(), null, values);
                break;
            }

            case DISCOUNT : {
                db.insert(Table.DISCOUNT.tableName(), null, values);
                break;
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        // Notified on the URI that was passed in, which is also what insert returns.
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // Only the log line is skipped when values is null.
        if (values != null) {
            Logger.v(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");
        }
        final SQLiteDatabase db = getDbHelper().getWritableDatabase();
        final int match = uriMatcher.match(uri);
        switch (match) {

            case COMPANY_POINT_ID : {
                SelectionBuilder builder = new SelectionBuilder();
                // Targets one company point by its _id: for company_point/42 the second path
                // segment 42 is bound to the ? marker.
                int affectedRows = builder.table(Table.COMPANY_POINT.tableName())
                        .where("_id = ? ", CompanyPoint.getCompanyPointId(uri)).update(db, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return affectedRows;
            }

            case COMPANY_POINT_UPDATE_LENGTH : {
                // getAsDouble returns a Double that is unboxed here, so values must be non-null
                // and hold both cp_latitude and cp_longitude, or a NullPointerException is thrown.
                double latitude = values.getAsDouble(CompanyPointColumns.LATITUDE);
                double longitude = values.getAsDouble(CompanyPointColumns.LONGITUDE);

                // Squared distance approximation, the longitude difference scaled by cos^2 of the latitude
                String lengthColumnValue = "((" + latitude + " - cp_latitude ) * (" + latitude + " - cp_latitude ) + (" + longitude + " - cp_longitude ) * (" + longitude + " - cp_longitude ) * "
                        + Math.pow(Math.cos(Math.toRadians(latitude)),2) +
                        ")";


                // Recomputes cp_length for every point with both coordinates from the given
                // position; rows with a null coordinate keep their old length. At latitude 60 the
                // factor is cos(60°)^2 = 0.25, so a point one degree north scores 1.0 and one
                // degree east scores 0.25. The doubles are concatenated via Double.toString, which
                // always uses a dot as decimal separator, so the SQL parses under any device
                // locale.
                String sql = "UPDATE " + Table.COMPANY_POINT.tableName() +
                        " SET " + CompanyPointColumns.LENGTH + " = " + lengthColumnValue +
                        " WHERE " + CompanyPointColumns.LATITUDE + " IS NOT NULL " +
                        "  AND " + CompanyPointColumns.LONGITUDE + " IS NOT NULL";


                // execSQL reports no row count, and observers on the update-length URI are
                // notified whatever number of rows changed.
                db.execSQL(sql);
                getContext().getContentResolver().notifyChange(uri, null);
                return 1;
            }

            default : {
                // Use SelectionBuilder for all other conditions
                final SelectionBuilder builder = buildSelectionBuilder(uri);
                // Uses buildSelectionBuilder, so the accepted URIs and the exception for others
                // are the same as in delete.
                int affectedRows = builder.where(selection, selectionArgs).update(db, values);
                return affectedRows;
            }
        }

    }


    /**
     * Maps each table to its SQL name; the label is what tableName returns and what fullColumnName
     * prefixes.
     */
    public enum Table {
        CARD_TYPE("card_type"),
        DISCOUNT_CAT("discount_cat"),
        COMPANY("company"),
        COMPANY_POINT("company_point"),
        DISCOUNT("discount");

        public String label;

        private Table(String label) {
            this.label = label;
        }

        public String tableName() {
            return label;
        }

        /**
         * Qualifies a column for use in joins: COMPANY_POINT.fullColumnName(cp_length) gives
         * company_point.cp_length.
         */
        public String fullColumnName(String columnName) {
            return tableName() + "." + columnName;
        }


    }

    /**
     * Names of the SQL views that the view match codes read from.
     */
    public enum View {
        COMPANY_WITH_LENGTH ("company_with_length"),
        COMPANY_POINT_WITH_CATEGORIES ("company_point_with_categories");

        public String label;

        private View(String label) {
            this.label = label;
        }

        public String viewName() {
            return label;
        }
    }

    /**
     * Index names kept alongside the table and view names.
     */
    public enum Index {
        COMPANY_POINT_INDEX ("company_point_index"),
        COMPANY_POINT_NORMALIZED_ADDRESS_INDEX ("company_point_normalized_address_index"),
        COMPANY_NORMALIZED_NAME_INDEX ("company_normalized_name_index"),
        DISCOUNT_CARD_TYPES ("discount_card_types"),
        DISCOUNT_CARD_TYPE_IDS ("discount_card_type_ids");

        public String label;
        private Index(String label) {
            this.label = label;
        }
        public String indexName() {
            return label;
        }
    }


    /**
     * Column names carry a per-table prefix (ct_, dc_, c_, d_, cp_), so joined queries can use
     * most names unqualified without clashes.
     */
    public interface CardTypeColumns {
        public static final String CARD_TYPE_ID = "ct_card_type_id";
        public static final String NAME = "ct_name";
        public static final String PAY_SYSTEM_NAME = "ct_pay_system_name";
        public static final String ORDER_NUMBER = "ct_order_number";

    }

    /**
     * Columns for {@link Table#DISCOUNT_CAT} table.
     */
    public interface DiscountCatColumns {
        public static final String CATEGORY_ID = "dc_category_id";
        public static final String NAME = "dc_category_name";
        public static final String PARENT_ID = "dc_parent_id";

    }

    /**
     * Columns for {@link Table#COMPANY} table.
     */
    public interface CompanyColumns {
        public static final String COMPANY_ID = "c_company_id";
        public static final String NAME = "c_name";
        public static final String NORMALIZED_NAME = "c_normalized_name";
        public static final String DESCRIPTION = "c_description";
        public static final String CONTACTS = "c_contacts";

    }

    /**
     * Columns for {@link Table#DISCOUNT} table.
     */
    public interface DiscountColumns {
        public static final String DISCOUNT_ID = "d_discount_id";
        public static final String PROGRAM_ID = "d_program_id";
        public static final String VALIDITY = "d_validity";
        public static final String INSTRUCTIONS = "d_instructions";
        public static final String DISCOUNT = "d_discount";
        public static final String MIN_D = "d_min_d";
        public static final String MAX_D = "d_max_d";
        public static final String CONDITIONS = "d_conditions";
        public static final String CATEGORY_ID = "d_category_id";
        /**
         * Named literally as d_company_id in the join of queryCompanyPointsWithCategories, so a
         * rename here must be repeated there.
         */
        public static final String COMPANY_ID = "d_company_id";
        public static final String ANNOUNCEMENT = "d_announcement";
        public static final String CAPTION = "d_caption";
        public static final String START_DATE = "d_start_date";
        public static final String END_DATE = "d_end_date";
        public static final String FOR_WHOLE_COMPANY = "d_for_whole_company";
        public static final String COMPANY_POINT_ID = "d_company_point_id";
        public static final String CARD_TYPES = "d_card_types";
        public static final String CARD_TYPE_IDS = "d_card_type_ids";


    }

    /**
     * Columns for {@link Table#COMPANY_POINT} table.
     */
    public interface CompanyPointColumns {
        /**
         * cp_company_point_id is also written literally in the GROUP BY of
         * queryCompanyPointsWithCategories.
         */
        public static final String COMPANY_POINT_ID = "cp_company_point_id";
        public static final String COMPANY_ID = "cp_company_id";
        public static final String COMPANY_NAME = "cp_company_name";
        public static final String COMPANY_NORMALIZED_NAME = "cp_normilized_name";
        public static final String FULL_ADDRESS = "cp_full_address";
        public static final String ADDRESS = "cp_address";
        public static final String NORMALIZED_ADDRESS = "cp_normalized_address";
        public static final String WORK_SCHEDULE = "cp_work_schedule";
        /**
         * cp_latitude and cp_longitude appear literally in the length formula built in update.
         */
        public static final String LATITUDE = "cp_latitude";
        public static final String LONGITUDE = "cp_longitude";
        /**
         * Holds the squared-distance score written by the COMPANY_POINT_UPDATE_LENGTH branch of
         * update; smaller means nearer, and the point queries sort and take minimums on it.
         */
        public static final String LENGTH = "cp_length";
        public static final String CONTACTS = "cp_contacts";
        public static final String MAP_REGION_ID = "cp_map_region_id";

    }

    /**
     * Columns for {@link View#COMPANY_WITH_LENGTH} view.
     */
    public interface CompanyWithLengthViewColumns {
        /**
         * _id is the row key name Android cursor adapters look for.
         */
        public static final String ID = "_id";
        public static final String COMPANY_ID = "cwl_company_id";
        public static final String NAME = "cwl_name";
        public static final String NORMALIZED_NAME = "cwl_normalized_name";
        public static final String DESCRIPTION = "cwl_description";
        public static final String CONTACTS = "cwl_contacts";

        public static final String COMPANY_POINT_ID = "cwl_company_point_id";
        public static final String ADDRESS = "cwl_address";
        public static final String NORMALIZED_ADDRESS = "cwl_normalized_address";
        public static final String LATITUDE = "cwl_latitude";
        public static final String LONGITUDE = "cwl_longitude";
        public static final String LENGTH = "cwl_length";
        public static final String MAP_REGION_ID = "cwl_map_region_id";

    }

    /**
     * Columns for {@link View#COMPANY_POINT_WITH_CATEGORIES} view.
     */
    public interface CompanyPointWithCategoryViewColumns {
        /**
         * The company point queries alias company_point._id to this name, giving each result row
         * an _id.
         */
        public static final String ID = "_id";
        public static final String COMPANY_POINT_ID = "cpwc_company_point_id";
        public static final String COMPANY_ID = "cpwc_company_id";
        public static final String COMPANY_NAME = "cpwc_company_name";
        public static final String COMPANY_NORMALIZED_NAME = "cpwc_company_normalized_name";
        public static final String COMPANY_POINT_ADDRESS = "cpwc_company_point_address";
        public static final String COMPANY_POINT_NORMALIZED_ADDRESS = "cpwc_company_point_normalized_address";
        public static final String MIN_D = "cpwc_min_d";
        public static final String MAX_D = "cpwc_max_d";
        public static final String LENGTH = "cpwc_length";
        public static final String LATITUDE = "cpwc_latitude";
        public static final String LONGITUDE = "cpwc_longitude";
        public static final String MAP_REGION_ID = "cpwc_map_region_id";
        /**
         * Filled by the queries as a comma-wrapped list such as ,3,7, built from GROUP_CONCAT.
         */
        public static final String CATEGORY_IDS = "cpwc_category_ids";
        public static final String CARD_TYPE_IDS = "cpwc_card_type_ids";
        /**
         * Filled as the bracketed, comma-joined card type values of a company's active discounts.
         */
        public static final String CARD_TYPES = "cpwc_card_types";

    }

    /**
     * DISCOUNT CAT ENTITY .
     */
    public static class DiscountCat extends RaltenorContract.BaseEntity implements
            DiscountCatColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns  {

        /**
         * Computed when the class is first used; getBaseUri is null before setContentAuthority,
         * and buildUpon on null would fail the class initialisation, so the authority must be set
         * first.
         */
        public static final Uri URI_CONTENT = getBaseUri().buildUpon()
                .appendPath(PATH_DISCOUNT_CAT).build();


        public static Uri buildDiscountCatUri(String discountCatId) {
            return URI_CONTENT.buildUpon().appendPath(discountCatId).build();
        }

        public static String getDiscountCatId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * COMPANY ENTITY .
     */
    public static class Company extends RaltenorContract.BaseEntity implements
            CompanyColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {

        public static final Uri URI_CONTENT = getBaseUri().buildUpon()
                .appendPath(PATH_COMPANY).build();


        /**
         * Builds the company URI with the id as second segment; getCompanyId returns that segment.
         */
        public static Uri buildCompanyUri(String companyId) {
            return URI_CONTENT.buildUpon().appendPath(companyId).build();
        }

        public static String getCompanyId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * CARD TYPE ENTITY .
     */
    public static class CardType extends RaltenorContract.BaseEntity implements
            CardTypeColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {

        public static final Uri URI_CONTENT = getBaseUri().buildUpon()
                .appendPath(PATH_CARD_TYPE).build();


        public static Uri buildCardTypeUri(String cardTypeId) {
            return URI_CONTENT.buildUpon().appendPath(cardTypeId).build();
        }

        public static String getCardTypeId(Uri uri) {
            // Segment 0 is the path card_type and segment 1 is the id; a URI with no id segment
            // makes get(1) throw IndexOutOfBoundsException.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * DISCOUNT ENTITY .
     */
    public static class Discount extends RaltenorContract.BaseEntity implements
            DiscountColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {

        public static final Uri URI_CONTENT = getBaseUri().buildUpon()
                .appendPath(PATH_DISCOUNT).build();


        public static Uri buildDiscountUri(String discountId) {
            return URI_CONTENT.buildUpon().appendPath(discountId).build();
        }

        public static String getDiscountId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }


    /**
     * COMPANY POINT ENTITY .
     */
    public static class CompanyPoint extends RaltenorContract.BaseEntity implements
            CompanyPointColumns, RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {

        public static final Uri URI_CONTENT = getBaseUri().buildUpon()
                .appendPath(PATH_COMPANY_POINT).build();

        /**
         * Target of the length update: pass it to update with ContentValues holding cp_latitude
         * and cp_longitude of the reference position; selection is ignored on that path.
         */
        public static final Uri URI_CONTENT_UPDATE_WITH_LAN_LON = getBaseUri().buildUpon()
                .appendPath(PATH_COMPANY_POINT_UPDATE_LENGTH).build();


        public static Uri buildCompanyPointUri(String companyPointId) {
            return URI_CONTENT.buildUpon().appendPath(companyPointId).build();
        }

        public static String getCompanyPointId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * COMPANY_POINT_WITH_CATEGORY_VIEW (unique company points, joined with discount's category ids, card type ids)
     */
    public static class CompanyPointWithCategoryView implements CompanyPointWithCategoryViewColumns {
        /**
         * Read through queryCompanyPointsWithCategories, where orderBy is honoured.
         */
        public static final Uri URI_CONTENT = getBaseUri().buildUpon()
                .appendPath(PATH_COMPANY_POINT_WITH_CATEGORIES).build();
        /**
         * Read through queryCompanyPointsGroupByCompanySearch, which has a fixed order by length
         * and ignores orderBy and projection.
         */
        public static final Uri URI_CONTENT_GROUP_BY_COMPANY_SEARCH_BY_TEXT = getBaseUri().buildUpon()
                .appendPath(PATH_COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH).build();
    }

    /**
     * COMPANY_WITH_LENGTH_VIEW (companies with their length, optionally filtered by categories)
     */
    public static class CompanyWithLengthView implements CompanyWithLengthViewColumns {
        /**
         * Read through the generic SelectionBuilder path, straight from the company_with_length
         * view with no date filter.
         */
        public static final Uri URI_CONTENT = getBaseUri().buildUpon()
                .appendPath(PATH_COMPANY_WITH_LENGTH).build();
        /**
         * Read through queryCompanyWithLength, which joins the same view with active discounts and
         * groups by company.
         */
        public static final Uri URI_CONTENT_FILTER_BY_CATEGORIES = getBaseUri().buildUpon()
                .appendPath(PATH_COMPANY_WITH_LENGTH_CATEGORIES).build();

    }


}
