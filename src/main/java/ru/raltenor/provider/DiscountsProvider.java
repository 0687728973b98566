/*
 * Serves the discounts database to the rest of the app through content URIs. Each URI path is
 * matched to a numeric code, and the code picks the SQLite table or view to use, or one of several
 * hand-built join queries. Plain table access goes through SelectionBuilder. The joined queries
 * build SQL strings that combine company points with the discounts active at the current local
 * time and run them with rawQuery. Writes go to the five tables, plus one bulk update that stores
 * each company point's approximate squared distance from a given position in cp_length, which
 * several queries sort by.
 */
package ru.raltenor.provider;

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

/**
 * ContentProvider для данных о скидках
 */
public class DiscountsProvider extends ContentProvider {
    /**
     * Log tag; insert, delete and update log under it.
     */
    private static final String TAG                                                               =
            DiscountsProvider.class
                    .getSimpleName();
    /**
     * Authority that every URI of this provider carries, and the one each pattern in
     * buildUriMatcher is registered under.
     */
    public static final  String CONTENT_AUTHORITY                                                 =
            "ru.raltenor.discounts";
    private static final Uri    BASE_CONTENT_URI                                                  =
            Uri.parse("content://" +
                      CONTENT_AUTHORITY);
    public static final String DATABASE_NAME = "discounts.db";

    /**
     * Each path string is also the SQL name of a table or view, because the Table and View enums
     * are built from these constants; renaming a path renames the object queried.
     */
    public static final String PATH_CARD_TYPE = "card_type";
    public static final String PATH_DISCOUNT_CAT = "discount_cat";
    public static final String PATH_COMPANY = "company";
    public static final String PATH_DISCOUNT = "discount";
    public static final String PATH_COMPANY_POINT = "company_point";
    public static final String PATH_COMPANY_POINT_UPDATE_LENGTH = "company_point_update_length";
    public static final String PATH_COMPANY_WITH_LENGTH = "company_with_length";
    public static final String PATH_COMPANY_WITH_LENGTH_CATEGORIES = "company_with_length_categories";
    public static final String PATH_COMPANY_POINT_WITH_CATEGORIES = "company_point_with_categories";
    public static final String PATH_COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH = "company_point_with_categories_group_by_company_search";

    /**
     * SQL expression for the current time as epoch seconds, taken in local time. The queries
     * compare it with discount start and end dates to keep only discounts active now. The spaces
     * on both sides let it be concatenated straight between operators.
     */
    public static final String DATETIME_NOW_LOCALTIME = " strftime('%s','now','LOCALTIME') ";

    /**
     * Every column name carries a per-table prefix (d_, cp_, c_, dc_, ct_). Columns from joined
     * tables therefore do not clash, even where the queries name them without a table alias.
     */
    public interface DiscountColumns {
        String ANNOUNCEMENT = "d_announcement";
        String CAPTION = "d_caption";
        String CARD_TYPES = "d_card_types";
        String CARD_TYPE_IDS = "d_card_type_ids";
        String CATEGORY_ID = "d_category_id";
        String COMPANY_ID = "d_company_id";
        String COMPANY_POINT_ID = "d_company_point_id";
        String CONDITIONS = "d_conditions";
        String DISCOUNT = "d_discount";
        String DISCOUNT_ID = "d_discount_id";
        String END_DATE = "d_end_date";
        String FOR_WHOLE_COMPANY = "d_for_whole_company";
        String INSTRUCTIONS = "d_instructions";
        String MAX_D = "d_max_d";
        String MIN_D = "d_min_d";
        String PROGRAM_ID = "d_program_id";
        String START_DATE = "d_start_date";
        String VALIDITY = "d_validity";
    }

    /**
     * Columns of the company point table. LENGTH holds the squared-distance value written by the
     * COMPANY_POINT_UPDATE_LENGTH update.
     */
    public interface CompanyPointColumns {
        String ADDRESS = "cp_address";
        String COMPANY_ID = "cp_company_id";
        String COMPANY_NAME = "cp_company_name";
        String COMPANY_NORMALIZED_NAME = "cp_normilized_name";
        String COMPANY_POINT_ID = "cp_company_point_id";
        String CONTACTS = "cp_contacts";
        String FULL_ADDRESS = "cp_full_address";
        String LATITUDE = "cp_latitude";
        String LENGTH = "cp_length";
        String LONGITUDE = "cp_longitude";
        String MAP_REGION_ID = "cp_map_region_id";
        String NORMALIZED_ADDRESS = "cp_normalized_address";
        String WORK_SCHEDULE = "cp_work_schedule";
    }

    public interface CompanyColumns {
        String COMPANY_ID = "c_company_id";
        String CONTACTS = "c_contacts";
        String DESCRIPTION = "c_description";
        String NAME = "c_name";
        String NORMALIZED_NAME = "c_normalized_name";
    }

    public interface DiscountCatColumns {
        String CATEGORY_ID = "dc_category_id";
        String NAME = "dc_category_name";
        String PARENT_ID = "dc_parent_id";
    }

    public interface CardTypeColumns {
        String CARD_TYPE_ID = "ct_card_type_id";
        String NAME = "ct_name";
        String ORDER_NUMBER = "ct_order_number";
        String PAY_SYSTEM_NAME = "ct_pay_system_name";
    }

    /**
     * Result columns of the company_with_length view; ID is the _id column that cursor adapters
     * expect.
     */
    public interface CompanyWithLengthViewColumns {
        String ID = "_id";
        String NAME = "cwl_name";
        String NORMALIZED_NAME = "cwl_normalized_name";
        String ADDRESS = "cwl_address";
        String COMPANY_POINT_ID = "cwl_company_point_id";
        String NORMALIZED_ADDRESS = "cwl_normalized_address";
        String LATITUDE = "cwl_latitude";
        String LONGITUDE = "cwl_longitude";
        String MAP_REGION_ID = "cwl_map_region_id";
        String COMPANY_ID = "cwl_company_id";
        String LENGTH = "cwl_length";
        String DESCRIPTION = "cwl_description";
        String CONTACTS = "cwl_contacts";
    }

    /**
     * Aliases produced by the company-point-with-categories queries. CATEGORY_IDS and
     * CARD_TYPE_IDS hold comma-wrapped lists, and CARD_TYPES holds a bracketed list.
     */
    public interface CompanyPointWithCategoryViewColumns {
        String ID = "_id";

        String COMPANY_POINT_ID = "cpwc_company_point_id";
        String COMPANY_NAME = "cpwc_company_name";
        String COMPANY_NORMALIZED_NAME = "cpwc_company_normalized_name";
        String COMPANY_POINT_NORMALIZED_ADDRESS = "cpwc_company_point_normalized_address";
        String COMPANY_ID = "cpwc_company_id";
        String LENGTH = "cpwc_length";
        String LATITUDE = "cpwc_latitude";
        String LONGITUDE = "cpwc_longitude";
        String MAP_REGION_ID = "cpwc_map_region_id";
        String CATEGORY_IDS = "cpwc_category_ids";
        String CARD_TYPES = "cpwc_card_types";
        String CARD_TYPE_IDS = "cpwc_card_type_ids";
        String COMPANY_POINT_ADDRESS = "cpwc_company_point_address";
        String MIN_D = "cpwc_min_d";
        String MAX_D = "cpwc_max_d";
    }

    /**
     * URI выборок точек компаний с категориями скидок
     */
    public static class CompanyPointWithCategoryView implements CompanyPointWithCategoryViewColumns {
        /**
         * Uses the same literal as PATH_COMPANY_POINT_WITH_CATEGORIES, so query() matches it to
         * COMPANY_POINT_WITH_CATEGORIES.
         */
        public static final Uri URI_CONTENT                                                       =
                BASE_CONTENT_URI.buildUpon().appendPath
                        ("company_point_with_categories").build();
        /**
         * Matched to COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH, which gives one row
         * per company point, ordered by distance.
         */
        public static final Uri URI_CONTENT_GROUP_BY_COMPANY_SEARCH_BY_TEXT                       = BASE_CONTENT_URI.buildUpon()
                                                                                                                    .appendPath(PATH_COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH)
                                                                                                                    .build();


    }

    /**
     * URI выборок компаний с расстоянием
     */
    public static class CompanyWithLengthView implements CompanyWithLengthViewColumns {
        /**
         * Plain read of the company_with_length view through queryTable.
         */
        public static final Uri URI_CONTENT                                                       =
                BASE_CONTENT_URI.buildUpon().appendPath
                        (PATH_COMPANY_WITH_LENGTH).build();
        /**
         * Company rows with distance, joined to the discounts active now and aggregated per
         * company by queryCompanyWithLengthCategories.
         */
        public static final Uri URI_CONTENT_FILTER_BY_CATEGORIES                                  =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_COMPANY_WITH_LENGTH_CATEGORIES).build();
    }

    /**
     * SQL view names. Each is the same string as its URI path.
     */
    public enum View {

        COMPANY_WITH_LENGTH(PATH_COMPANY_WITH_LENGTH),
        COMPANY_POINT_WITH_CATEGORIES(DiscountsProvider.PATH_COMPANY_POINT_WITH_CATEGORIES);

        private String viewSqlName;

        View(String viewName) {
            viewSqlName = viewName;
        }

        public String viewName() {
            return viewSqlName;
        }
    }

    /**
     * SQL table names. Each is the same string as its URI path, so the matched path and the table
     * name stay in step.
     */
    public enum Table {
        CARD_TYPE(PATH_CARD_TYPE),
        DISCOUNT_CAT(PATH_DISCOUNT_CAT),
        COMPANY(PATH_COMPANY),
        COMPANY_POINT(PATH_COMPANY_POINT),
        DISCOUNT(PATH_DISCOUNT);

        private String tableSqlName;

        Table(String tableName) {
            tableSqlName = tableName;
        }

        public String tableName() {
            return tableSqlName;
        }

        /**
         * Qualifies a column with its table, for example COMPANY_POINT and cp_length give
         * company_point.cp_length; the joins need this where both tables could be in scope.
         */
        public String fullColumnName(String columnName) {
            return tableName() + "." + columnName;
        }
    }

    /**
     * SQL names of the indexes on the company point, company and discount tables.
     */
    public enum Index {
        COMPANY_POINT_INDEX("company_point_index"),
        COMPANY_POINT_NORMALIZED_ADDRESS_INDEX("company_point_normalized_address_index"),
        COMPANY_NORMALIZED_NAME_INDEX("company_normalized_name_index"),
        DISCOUNT_CARD_TYPES("discount_card_types"),
        DISCOUNT_CARD_TYPE_IDS("discount_card_type_ids");

        private String indexSqlName;

        Index(String indexName) {
            indexSqlName = indexName;
        }

        public String indexName() {
            return indexSqlName;
        }
    }

    /**
     * Match codes: the hundreds digit picks the entity and the units digit picks the variant, for
     * example 501 is all company points, 502 is one point by id and 503 is the distance update.
     */
    private static final int CARD_TYPE                                                            = 101;
    private static final int DISCOUNT_CAT                                                         = 201;
    private static final int COMPANY                                                              = 301;
    private static final int DISCOUNT                                                             = 401;
    private static final int COMPANY_POINT                                                        = 501;
    private static final int COMPANY_POINT_ID                                                     = 502;
    private static final int COMPANY_POINT_UPDATE_LENGTH                                          = 503;
    private static final int COMPANY_WITH_LENGTH                                                  = 601;
    private static final int COMPANY_WITH_LENGTH_CATEGORIES                                       = 602;
    private static final int COMPANY_POINT_WITH_CATEGORIES                                        = 701;
    private static final int COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH                = 702;

    /**
     * Built once when the class loads and shared by all calls. URIs with no registered pattern
     * match to UriMatcher.NO_MATCH, which every switch sends to its default branch.
     */
    private static final UriMatcher uriMatcher                                                    = buildUriMatcher();

    /**
     * Cache for insert(): the last URI inserted, its match code and its log text, guarded by
     * synchronized(this). Repeated inserts to the same URI then skip matching.
     */
    private String lastOperation;
    private Uri    lastInsertUri;
    private int    lastInsertMatch;

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher                                                                  = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(CONTENT_AUTHORITY, PATH_CARD_TYPE, CARD_TYPE);
        matcher.addURI(CONTENT_AUTHORITY, PATH_DISCOUNT_CAT, DISCOUNT_CAT);
        matcher.addURI(CONTENT_AUTHORITY, PATH_COMPANY, COMPANY);
        matcher.addURI(CONTENT_AUTHORITY, PATH_DISCOUNT, DISCOUNT);
        matcher.addURI(CONTENT_AUTHORITY, PATH_COMPANY_POINT, COMPANY_POINT);
        // '#' accepts only a numeric segment, so company_point/42 matches COMPANY_POINT_ID, while
        // company_point/abc matches nothing.
        matcher.addURI(CONTENT_AUTHORITY, PATH_COMPANY_POINT + "/#", COMPANY_POINT_ID);
        matcher.addURI(CONTENT_AUTHORITY, PATH_COMPANY_POINT_UPDATE_LENGTH, COMPANY_POINT_UPDATE_LENGTH);
        matcher.addURI(CONTENT_AUTHORITY, PATH_COMPANY_WITH_LENGTH, COMPANY_WITH_LENGTH);
        matcher.addURI(CONTENT_AUTHORITY, PATH_COMPANY_WITH_LENGTH_CATEGORIES, COMPANY_WITH_LENGTH_CATEGORIES);
        matcher.addURI(CONTENT_AUTHORITY, PATH_COMPANY_POINT_WITH_CATEGORIES, COMPANY_POINT_WITH_CATEGORIES);
        matcher.addURI(CONTENT_AUTHORITY, PATH_COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH, COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH);
        return matcher;

    }


    /**
     * Maps an already-computed match code to a SelectionBuilder bound to one table or view,
     * without filters yet. query() uses it so the URI is not matched a second time. Codes with no
     * table, such as COMPANY_POINT_ID, COMPANY_POINT_UPDATE_LENGTH, the join-only codes and
     * NO_MATCH, throw UnsupportedOperationException.
     */
    private SelectionBuilder buildSelectionForMatch(Uri uri, int match) {
        final SelectionBuilder builder;
        switch (match) {
            case COMPANY_POINT_WITH_CATEGORIES: {
                builder = new SelectionBuilder();
                final String table                                                                = View.COMPANY_POINT_WITH_CATEGORIES.viewName();
                return builder.table(table);
            }
            case COMPANY_WITH_LENGTH: {
                builder = new SelectionBuilder();
                final String table                                                                = View.COMPANY_WITH_LENGTH.viewName();
                return builder.table(table);
            }
            case DISCOUNT_CAT: {
                builder = new SelectionBuilder();
                final String table                                                                = Table.DISCOUNT_CAT.tableName();
                return builder.table(table);
            }
            case CARD_TYPE: {
                builder = new SelectionBuilder();
                final String table                                                                = Table.CARD_TYPE.tableName();
                return builder.table(table);
            }
            case COMPANY: {
                builder = new SelectionBuilder();
                final String table                                                                = Table.COMPANY.tableName();
                return builder.table(table);
            }
            case DISCOUNT: {
                builder = new SelectionBuilder();
                final String table                                                                = Table.DISCOUNT.tableName();
                return builder.table(table);
            }
            case COMPANY_POINT: {
                builder = new SelectionBuilder();
                final String table                                                                = Table.COMPANY_POINT.tableName();
                return builder.table(table);
            }


            default: {
                // Значит, был передан неизвестный URI
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }


    /**
     * Same table mapping as buildSelectionForMatch, but it matches the URI itself; delete() and
     * the default branch of update() use it. Any URI outside the seven listed codes throws.
     */
    private SelectionBuilder buildSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int              match   = uriMatcher.match(uri);
        switch (match) {
            case COMPANY_POINT_WITH_CATEGORIES: {
                final String table = View.COMPANY_POINT_WITH_CATEGORIES.viewName();
                return builder.table(table);
            }
            case COMPANY_WITH_LENGTH: {
                final String table = View.COMPANY_WITH_LENGTH.viewName();
                return builder.table(table);
            }

            case DISCOUNT_CAT: {
                final String table = Table.DISCOUNT_CAT.tableName();
                return builder.table(table);
            }
            case CARD_TYPE: {
                final String table = Table.CARD_TYPE.tableName();
                return builder.table(table);
            }
            case COMPANY: {
                final String table = Table.COMPANY.tableName();
                return builder.table(table);
            }
            case DISCOUNT: {
                final String table = Table.DISCOUNT.tableName();
                return builder.table(table);
            }
            case COMPANY_POINT: {
                final String table = Table.COMPANY_POINT.tableName();
                return builder.table(table);
            }


            default: {
                // Значит, был передан неизвестный URI
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Возвращает помощник базы данных скидок.
     */
    protected DiscountsDBSQLiteOpenHelper getDbHelper() {
        // The helper is obtained as a shared instance for the context on every call, so no
        // database reference is kept in this provider.
        return DiscountsDBSQLiteOpenHelper.getInstance(getContext());
    }

    @Override
    public boolean onCreate() {
        // Opens nothing at startup; the database is created or opened on the first
        // getReadableDatabase or getWritableDatabase call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Four match codes get a hand-built SQL join, and every other code falls through to a
        // plain table read. The join queries ignore projection, because their column list is
        // fixed.
        final int    match                                                                        = uriMatcher.match(uri);
        final Cursor retVal;

        switch (match) {
            case COMPANY_POINT_WITH_CATEGORIES: {
                retVal = queryCompanyPointsWithCategories(selection, selectionArgs, sortOrder);
                break;
            }
            case COMPANY_WITH_LENGTH_CATEGORIES: {
                retVal = queryCompanyWithLengthCategories(selection, selectionArgs, sortOrder);
                break;
            }
            case COMPANY_POINT: {
                retVal = queryCompanyPoints(selection, selectionArgs, sortOrder);
                break;
            }
            case COMPANY_POINT_WITH_CATEGORIES_GROUP_BY_COMPANY_SEARCH: {
                retVal = queryCompanyPointsGroupedBySearch(selection, selectionArgs);
                break;
            }
            // Covers single-table and view URIs. Codes with no table, and URIs that match nothing,
            // throw from buildSelectionForMatch.
            default: {
                retVal = queryTable(uri, projection, selection, selectionArgs, sortOrder, match);
            }
        }
        return retVal;
    }

    private Cursor queryCompanyPointsWithCategories(String selection,
                                                    String[] selectionArgs,
                                                    String sortOrder) {
        String selectionClause                                                                    = "";
        final String query;

        // The caller's selection is appended inside parentheses after the built-in WHERE terms.
        // Any '?' placeholders in it bind to selectionArgs in order, because the built-in SQL has
        // no placeholders of its own.
        if (!TextUtils.isEmpty(selection)) {
            selectionClause = " AND ( " + selection + " ) \n";
        }

        String sortOrderClause = "";
        if (!TextUtils.isEmpty(sortOrder)) {
            sortOrderClause = " ORDER BY " + sortOrder;
        }

        // Joins company points to the discounts whose start is before now and whose end is after
        // now, keeping only points whose company id appears in the company table. It groups by
        // point id, so each point yields one row. GROUP_CONCAT joins the point's discount category
        // ids and card type ids with commas, and the outer commas wrap them. For example,
        // categories 3 and 12 become ",3,12,", so a search for ",3," finds whole ids only and
        // ",1," does not match 12.
        query = "SELECT\n" +
                "   " + Table.COMPANY_POINT.fullColumnName(CompanyPointWithCategoryView.ID)
                + " AS " + CompanyPointWithCategoryView.ID + ", \n" +
                "   " + CompanyPointColumns.COMPANY_POINT_ID + " AS " + CompanyPointWithCategoryView.COMPANY_POINT_ID + ", \n" +
                "   " + CompanyPointColumns.COMPANY_ID + " AS " + CompanyPointWithCategoryView.COMPANY_ID + ", \n" +
                "   " + CompanyPointColumns.COMPANY_NAME + " AS " + CompanyPointWithCategoryView.COMPANY_NAME + ", \n" +
                "   " + CompanyPointColumns.COMPANY_NORMALIZED_NAME + " AS " + CompanyPointWithCategoryView.COMPANY_NORMALIZED_NAME + ", \n" +
                "   " + CompanyPointColumns.NORMALIZED_ADDRESS + " AS " + CompanyPointWithCategoryView.COMPANY_POINT_NORMALIZED_ADDRESS + ", \n" +
                "   " + CompanyPointColumns.LATITUDE + " AS " + CompanyPointWithCategoryView.LATITUDE + ", \n" +
                "   " + CompanyPointColumns.LONGITUDE + " AS " + CompanyPointWithCategoryView.LONGITUDE + ", \n" +
                "   " + "\",\" || GROUP_CONCAT(" + DiscountColumns.CATEGORY_ID + ")" + " || \",\" AS " + CompanyPointWithCategoryView.CATEGORY_IDS + ", \n" +
                "   " + "\",\" || GROUP_CONCAT(" + DiscountColumns.CARD_TYPE_IDS + " ) || \",\" AS " + CompanyPointWithCategoryView.CARD_TYPE_IDS + " \n" +
                "  FROM " + Table.COMPANY_POINT.tableName() + " \n" +
                "      INNER JOIN ( \n" +
                "                   SELECT * \n" +
                "                   FROM " + Table.DISCOUNT.tableName() + " \n" +
                "                   WHERE " + DATETIME_NOW_LOCALTIME + " > " + DiscountColumns.START_DATE + " \n" +
                "                       AND " + DATETIME_NOW_LOCALTIME + " < " + DiscountColumns.END_DATE + ") AS d \n" +
                "       ON " + CompanyPointColumns.COMPANY_ID + " = " + DiscountColumns.COMPANY_ID + " \n" +
                "  WHERE " + CompanyPointColumns.COMPANY_ID + " IN  ( SELECT " + CompanyColumns.COMPANY_ID + " FROM " +
                Table.COMPANY + " ) \n" + selectionClause +
                "  GROUP BY " + CompanyPointColumns.COMPANY_POINT_ID + " \n" + sortOrderClause;

        // Reads only, so the readable database is enough.
        final SQLiteDatabase db = getDbHelper().getReadableDatabase();

        final Cursor retVal = executeQuery(db, query, selectionArgs);

        return retVal;
    }


    private Cursor queryTable(Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder, int match) {
        // Выборка из таблицы или представления через SelectionBuilder
        final SelectionBuilder selectionBuilder                                                   = buildSelectionForMatch(uri, match);
        // Adds the caller's filter and arguments to the table chosen from the match code;
        // projection and sortOrder go to the builder's query call.
        selectionBuilder.where(selection, selectionArgs);

        final SQLiteDatabase db     = getDbHelper().getReadableDatabase();
        // The builder puts the table, where clause, projection and order together and runs the
        // query on db.
        final Cursor         retVal = selectionBuilder.query(db, projection, sortOrder);
        return retVal;
    }

    /**
     * Unlike the other join queries, this one takes no sortOrder, because it always orders by
     * distance.
     */
    private Cursor queryCompanyPointsGroupedBySearch(String selection,
                                                     String[] selectionArgs) {
        String selectionClause                                                                    = "";
        final String query;

        if (!TextUtils.isEmpty(selection)) {
            selectionClause = " AND ( " + selection + " ) \n";
        }

        // Per company point it returns address and coordinates, cp_length, comma-wrapped category
        // and card type id lists, and a bracketed list of card type values, for example [a,b].
        // MIN_D and MAX_D are both the largest of the respective column among the point's active
        // discounts. Discounts are kept only if active now, the caller's selection is ANDed on,
        // and rows are ordered by cp_length so the nearest points come first.
        query = "SELECT\n" +
                "   cp." + CompanyPointWithCategoryViewColumns.ID + " AS " + CompanyPointWithCategoryViewColumns.ID + ", \n" +
                "   cp." + CompanyPointColumns.COMPANY_POINT_ID + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_POINT_ID + ", \n" +
                "   cp." + CompanyPointColumns.COMPANY_ID + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_ID + ", \n" +
                "   cp." + CompanyPointColumns.COMPANY_NAME + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_NAME + ", \n" +
                "   cp." + CompanyPointColumns.COMPANY_NORMALIZED_NAME + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_NORMALIZED_NAME + ", \n" +
                "   cp." + CompanyPointColumns.ADDRESS + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_POINT_ADDRESS + ", \n" +
                "   cp." + CompanyPointColumns.NORMALIZED_ADDRESS + " AS " + CompanyPointWithCategoryViewColumns.COMPANY_POINT_NORMALIZED_ADDRESS + ", \n" +
                "   cp." + CompanyPointColumns.LATITUDE + " AS " + CompanyPointWithCategoryViewColumns.LATITUDE + ", \n" +
                "   cp." + CompanyPointColumns.LONGITUDE + " AS " + CompanyPointWithCategoryViewColumns.LONGITUDE + ", \n" +
                "   cp." + CompanyPointColumns.LENGTH + " AS " + CompanyPointWithCategoryViewColumns.LENGTH + ", \n" +
                "   cp." + CompanyPointColumns.MAP_REGION_ID + " AS " + CompanyPointWithCategoryViewColumns.MAP_REGION_ID + ", \n" +
                "   \",\" || GROUP_CONCAT(d." + DiscountColumns.CATEGORY_ID + ") || \",\" AS " + CompanyPointWithCategoryViewColumns.CATEGORY_IDS + ", \n" +
                "   \",\" || GROUP_CONCAT(d." + DiscountColumns.CARD_TYPE_IDS + " ) || \",\" AS " + CompanyPointWithCategoryViewColumns.CARD_TYPE_IDS + ", \n" +
                "   \"[\" || GROUP_CONCAT(d." + DiscountColumns.CARD_TYPES + " ) || \"]\" AS " + CompanyPointWithCategoryViewColumns.CARD_TYPES + ", \n" +
                "   MAX(d." + DiscountColumns.MIN_D + ") AS " + CompanyPointWithCategoryViewColumns.MIN_D + ", \n" +
                "   MAX(d." + DiscountColumns.MAX_D + ") AS " + CompanyPointWithCategoryViewColumns.MAX_D + " \n" +
                "  FROM " + Table.COMPANY_POINT.tableName() + " AS cp \n" +
                "    INNER JOIN " + Table.DISCOUNT.tableName() + " AS d \n" +
                "     ON cp." + CompanyPointColumns.COMPANY_ID + " = d." + DiscountColumns.COMPANY_ID + " \n" +
                "  WHERE  ( " + DATETIME_NOW_LOCALTIME + " > " + DiscountColumns.START_DATE + " \n" +
                "          AND " + DATETIME_NOW_LOCALTIME + " < " + DiscountColumns.END_DATE + ")\n" + selectionClause +
                "  GROUP BY " + CompanyPointColumns.COMPANY_POINT_ID + " \n" +
                "  ORDER BY " + CompanyPointColumns.LENGTH;

        final SQLiteDatabase db = getDbHelper().getReadableDatabase();

        final Cursor retVal = executeQuery(db, query, selectionArgs);

        return retVal;
    }

    private Cursor queryCompanyWithLengthCategories(String selection,
                                                    String[] selectionArgs, String sortOrder) {
        // The active-now condition is always applied. When a selection is given, it comes first
        // and the two are ANDed, so its placeholders still bind to selectionArgs from the start.
        String categoriesCondition                                                                = DATETIME_NOW_LOCALTIME + " > " + DiscountColumns.START_DATE + " AND " + DATETIME_NOW_LOCALTIME + " < " +
                                                                                                    DiscountColumns.END_DATE;

        if (!TextUtils.isEmpty(selection)) {
            categoriesCondition = " WHERE ( " + selection + " ) AND ( " + categoriesCondition + " ) ";
        }
        else {
            categoriesCondition = " WHERE ( " + categoriesCondition + " ) ";
        }

        String orderByCondition = "";
        if (!TextUtils.isEmpty(sortOrder)) {
            orderByCondition = " ORDER BY " + sortOrder;
        }

        // One row per company from company_with_length, joined to its active discounts. The row
        // adds the smallest d_min_d and largest d_max_d across those discounts, the bracketed card
        // types list and the comma-wrapped card type id list, named with the discount column
        // names.
        final String query = "SELECT c.*, \n" +
                "  MIN(d." + DiscountColumns.MIN_D + ") AS " + DiscountColumns.MIN_D + ", \n" +
                "  MAX(d." + DiscountColumns.MAX_D + ") AS " + DiscountColumns.MAX_D + ", \n" +
                "  \"[\" || GROUP_CONCAT(d." + DiscountColumns.CARD_TYPES + ")  || \"]\" AS " + DiscountColumns.CARD_TYPES + ", \n" +
                "  \",\" || GROUP_CONCAT(d." + DiscountColumns.CARD_TYPE_IDS + ") || \",\" AS " + DiscountColumns.CARD_TYPE_IDS + " \n" +
                " FROM " + View.COMPANY_WITH_LENGTH.viewName() + " AS c \n" +
                " INNER JOIN " + Table.DISCOUNT.tableName() + " AS d \n" +
                " ON c." + CompanyWithLengthViewColumns.COMPANY_ID + " = d." + DiscountColumns.COMPANY_ID + " \n" +
                categoriesCondition + " \n" +
                " GROUP BY c." + CompanyWithLengthViewColumns.COMPANY_ID + " \n" +
                orderByCondition + " \n";


        final SQLiteDatabase db     = getDbHelper().getReadableDatabase();
        final Cursor         retVal = executeQuery(db, query, selectionArgs);

        return retVal;
    }

    private Cursor queryCompanyPoints(String selection, String[] selectionArgs,
                                      String sortOrder) {
        String whereClause                                                                        = "";

        if (!TextUtils.isEmpty(selection)) {
            // Without a selection no WHERE is added at all, so every point that has a matching
            // company row is returned.
            whereClause = " WHERE " + selection;
        }

        // Results are always ordered by the point's distance first.
        String orderClause = " ORDER BY " + Table.COMPANY_POINT.fullColumnName(CompanyPointColumns.LENGTH) + " ";

        if (!TextUtils.isEmpty(sortOrder)) {
            // sortOrder is appended directly after the length column, so it acts on that term:
            // "DESC" gives ORDER BY company_point.cp_length DESC.
            orderClause += sortOrder;
        }

        // Every company point column plus the company's c_name. The INNER JOIN drops points whose
        // company id has no row in the company table.
        final String query = " SELECT " + Table.COMPANY_POINT.tableName() + ".*, " +
                             Table.COMPANY.fullColumnName(CompanyColumns.NAME) + " " +
                             "FROM " +
                             Table.COMPANY_POINT.tableName() + " INNER JOIN " +
                             Table.COMPANY.tableName() + " ON " +
                             Table.COMPANY_POINT.fullColumnName(CompanyPointColumns.COMPANY_ID) + " = " +
                             Table.COMPANY.fullColumnName(CompanyColumns.COMPANY_ID) +
                             " " + whereClause + " " + orderClause;

        final SQLiteDatabase db     = getDbHelper().getReadableDatabase();
        final Cursor         retVal = executeQuery(db, query, selectionArgs);

        return retVal;
    }

    private Cursor executeQuery(SQLiteDatabase db, String selection, String[] selectionArgs) {
        // Logs the full SQL text and its arguments at info level before running it, so the exact
        // statement can be read from the log.
        Logger.i("selection", selection);
        Logger.i("selectionArgs", Arrays.toString(selectionArgs));
        return db.rawQuery(selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // The match result is discarded, and every URI, known or not, ends in
        // UnsupportedOperationException.
        uriMatcher.match(uri);
        throw new UnsupportedOperationException("Unknown uri: " + uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match;
        synchronized (this) {
            // On the first call lastInsertUri is null, and equals returns false, so the URI is
            // matched and cached. Later inserts to the same URI reuse the cached code and log
            // text.
            if (uri.equals(lastInsertUri)) {
                match = lastInsertMatch;
            }
            else {
                match = uriMatcher.match(uri);
                lastInsertUri = uri;
                lastInsertMatch = match;
                // Set only when the URI changes. A cache hit logs the text stored for that same
                // URI.
                lastOperation = "insert(uri=" + uri + ")";
            }
            Logger.v(TAG, lastOperation);
        }

        // Opened before the match is checked, so an unknown URI still opens the writable database
        // before throwing.
        final SQLiteDatabase db     = getDbHelper().getWritableDatabase();
        final String         table;

        switch (match) {
            case CARD_TYPE: {
                table = Table.CARD_TYPE.tableName();
                db.insert(table, null, values);
                break;
            }
            case DISCOUNT_CAT: {
                table = Table.DISCOUNT_CAT.tableName();
                db.insert(table, null, values);
                break;
            }
            case COMPANY: {
                table = Table.COMPANY.tableName();
                db.insert(table, null, values);
                break;
            }
            case DISCOUNT: {
                table = Table.DISCOUNT.tableName();
                db.insert(table, null, values);
                break;
            }
            case COMPANY_POINT: {
                table = Table.COMPANY_POINT.tableName();
                db.insert(table, null, values);
                break;
            }

            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }

        // Returns the URI it was given, not one naming the new row; the row id that db.insert
        // returns is not kept.
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Logger.v(TAG, "delete(uri=" + uri + ")");
        final SQLiteDatabase  db        = getDbHelper().getWritableDatabase();
        // Throws UnsupportedOperationException before anything is deleted if the URI has no table
        // mapping.
        final SelectionBuilder builder   = buildSelection(uri);
        // The selection limits which rows are deleted, and the builder returns the number of rows
        // it deleted.
        final int             retVal    = builder.where(selection, selectionArgs).delete(db);
        return retVal;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // The check covers only the log call; the branches below still receive values as passed.
        if (values != null) {
            Logger.v(TAG, "update(uri=" + uri + ", values=" + values.toString() + ")");
        }
        final SQLiteDatabase db     = getDbHelper().getWritableDatabase();
        int                  retVal;

        final int match = uriMatcher.match(uri);

        switch (match) {
            case COMPANY_POINT_UPDATE_LENGTH: {
                // Both keys must be present, because getAsDouble returns null for a missing key,
                // and unboxing null to double throws NullPointerException.
                final double latitude  = values.getAsDouble(CompanyPointColumns.LATITUDE);
                final double longitude = values.getAsDouble(CompanyPointColumns.LONGITUDE);

                // Поправка долготы на широту для приближённого квадрата расстояния
                final double fudge = Math.pow(Math.cos(Math.toRadians(latitude)), 2.0);

                // Squared distance in degrees: dLat² + dLon² × cos²(lat), where the cosine shrinks
                // longitude gaps at high latitude. At latitude 60, cos is 0.5 and the factor is
                // 0.25, so a point 1° away in longitude gets 0.25 and a point 1° away in latitude
                // gets 1.0. The coordinates are written into the SQL text as numbers, not bound.
                final String formula = "((" + latitude + " - " + CompanyPointColumns.LATITUDE + " ) * (" + latitude +
                                       " - " + CompanyPointColumns.LATITUDE + " ) + (" + longitude +
                                       " - " + CompanyPointColumns.LONGITUDE + " ) * (" + longitude + " - " +
                                       CompanyPointColumns.LONGITUDE + " ) * " + fudge + ")";
                // Rewrites cp_length for every point that has both coordinates; points missing
                // either one keep their old value.
                final String query   = "UPDATE " + Table.COMPANY_POINT.tableName() + " SET " +
                                       CompanyPointColumns.LENGTH + " = " + formula + " WHERE " + CompanyPointColumns.LATITUDE + " IS " +
                                       "NOT NULL " + "  AND " + CompanyPointColumns.LONGITUDE + " IS NOT NULL";

                db.execSQL(query);
                // The count reported is 1 whatever the number of rows execSQL changed, because
                // execSQL returns no count.
                retVal = 1;
                break;
            }
            case COMPANY_POINT_ID: {
                // The id is the second path segment, for example 42 from company_point/42, bound
                // to _id; the caller's selection and selectionArgs are not used here.
                final SelectionBuilder builder   = new SelectionBuilder();

                builder
                        .table(Table.COMPANY_POINT.tableName())
                        .where("_id = ? ", CompanyPoint.getCompanyPointId(uri));

                retVal = builder.update(db, values);
                break;
            }
            default: {
                final SelectionBuilder builder = buildSelection(uri);
                // Plain table update through the same mapping delete() uses; unmapped URIs throw.
                retVal = builder.where(selection, selectionArgs).update(db, values);
                break;
            }
        }
        return retVal;
    }

    /**
     * Операции с таблицей DISCOUNT_CAT
     */
    public static class DiscountCat extends RaltenorContract.BaseEntity
            implements RaltenorContract.BaseColumns, RaltenorContract.SyncColumns,
                       DiscountCatColumns {
        /**
         * Appends the id as a second segment, for example discount_cat/5.
         */
        public static Uri buildDiscountCatUri(String discountCatId) {
            return URI_CONTENT.buildUpon().appendPath(discountCatId).build();
        }

        /**
         * Takes the second path segment, for example "5" from discount_cat/5; a URI with only one
         * segment makes get(1) throw IndexOutOfBoundsException.
         */
        public static String getDiscountCatId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Initialized when the class loads, before any of the static methods above can run.
         */
        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath
                (PATH_DISCOUNT_CAT).build();
    }


    /**
     * Операции с таблицей CARD_TYPE
     */
    public static class CardType extends RaltenorContract.BaseEntity
            implements RaltenorContract.BaseColumns, RaltenorContract.SyncColumns,
                       CardTypeColumns {

        /**
         * Appends the given id as the second path segment, for example card_type/2.
         */
        public static Uri buildCardTypeUri(String pointId) {
            return URI_CONTENT.buildUpon().appendPath(pointId).build();
        }

        /**
         * Second path segment, for example "2" from card_type/2; a URI with a single segment
         * throws IndexOutOfBoundsException.
         */
        public static String getCardTypeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath
                (PATH_CARD_TYPE).build();
    }

    /**
     * Операции с таблицей Company
     */
    public static class Company extends RaltenorContract.BaseEntity
            implements RaltenorContract.BaseColumns, RaltenorContract.SyncColumns,
                       CompanyColumns {

        /**
         * Appends the company id as the second path segment.
         */
        public static Uri buildCompanyUri(String companyId) {
            return URI_CONTENT.buildUpon().appendPath(companyId).build();
        }

        /**
         * Second path segment of a company URI; it throws if the segment is absent.
         */
        public static String getCompanyId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath
                (PATH_COMPANY).build();
    }

    /**
     * Операции с таблицей Discount
     */
    public static class Discount extends RaltenorContract.BaseEntity
            implements RaltenorContract.BaseColumns, RaltenorContract.SyncColumns,
                       DiscountColumns {

        /**
         * Appends the discount id as the second path segment.
         */
        public static Uri buildDiscountUri(String discountId) {
            return URI_CONTENT.buildUpon().appendPath(discountId).build();
        }

        /**
         * Second path segment of a discount URI; it throws if the segment is absent.
         */
        public static String getDiscountId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath
                (PATH_DISCOUNT).build();
    }

    /**
     * Операции с таблицей Company Points
     */
    public static class CompanyPoint extends RaltenorContract.BaseEntity
            implements RaltenorContract.BaseColumns, RaltenorContract.SyncColumns,
                       CompanyPointColumns {

        /**
         * Builds company_point/{id}. Only a numeric id matches the '#' pattern, which routes
         * updates to COMPANY_POINT_ID.
         */
        public static Uri buildCompanyPointUri(String companyPointId) {
            return URI_CONTENT.buildUpon().appendPath(companyPointId).build();
        }

        /**
         * Used by update() to bind the id for the COMPANY_POINT_ID branch; it throws if the URI
         * has only one segment.
         */
        public static String getCompanyPointId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * All company points. query() answers it with the points joined to company names and
         * ordered by distance.
         */
        public static final Uri URI_CONTENT                                                       =
                BASE_CONTENT_URI.buildUpon().appendPath
                        (PATH_COMPANY_POINT).build();

        /**
         * Target for update() calls whose ContentValues carry the reference cp_latitude and
         * cp_longitude. It recomputes cp_length for every point that has coordinates.
         */
        public static final Uri URI_CONTENT_UPDATE_WITH_LAN_LON                                   =
                BASE_CONTENT_URI.buildUpon().appendPath
                        (PATH_COMPANY_POINT_UPDATE_LENGTH).build();
    }
}
