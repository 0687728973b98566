/*
 * Creates and upgrades the local SQLite database that caches card types, discount categories,
 * companies, company points and discounts. It also builds two views that rank companies and points
 * by a stored distance. One shared helper comes from getInstance; SQLiteOpenHelper calls onCreate
 * when the database is first created and onUpgrade when the stored version is below
 * DATABASE_VERSION. Table, index and view names come from the enums in DiscountsProvider, so
 * onCreate and onUpgrade have to match those enums. An upgrade discards every row and rebuilds the
 * schema through onCreate.
 */
package ru.raltenor.discounts.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.raltenor.discounts.provider.DiscountsProvider.Index;
import ru.raltenor.discounts.provider.DiscountsProvider.Table;
import ru.raltenor.discounts.provider.DiscountsProvider.View;
import ru.raltenor.utils.Logger;

public class DiscountsDBSQLiteOpenHelper extends SQLiteOpenHelper {

	public static final String TAG = DiscountsDBSQLiteOpenHelper.class
			.getSimpleName();

	/**
	 * Raising this number makes every existing install run onUpgrade on its next open, which wipes
	 * all cached data. That is the only way schema changes made in onCreate reach existing
	 * installs.
	 */
	private static final int DATABASE_VERSION = 32;
	/**
	 * Volatile so that the unsynchronized null check in getInstance sees a fully constructed
	 * helper published by another thread.
	 */
	public static volatile DiscountsDBSQLiteOpenHelper sInstance;

	public DiscountsDBSQLiteOpenHelper(Context context) {
		super(context, "discounts.db", null, DATABASE_VERSION);
	}

	/**
	 * Returns one helper per process, built from the application context so the static field does
	 * not keep the caller's Context, such as an Activity, alive. The method is already
	 * synchronized, so the inner class lock repeats that guarantee rather than adding one.
	 */
	public static synchronized DiscountsDBSQLiteOpenHelper getInstance(
			Context context) {
		if (sInstance == null) {
			synchronized (DiscountsDBSQLiteOpenHelper.class) {
				if (sInstance == null) {
					sInstance = new DiscountsDBSQLiteOpenHelper(
							context.getApplicationContext());
				}
			}
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Each cached table keys rows by the server id under UNIQUE ... ON CONFLICT REPLACE.
		// Inserting a row whose server id already exists deletes the old row and inserts the new
		// one, which gets a fresh _id under AUTOINCREMENT. Every insert must supply local and
		// synced, since they are NOT NULL without defaults.
		db.execSQL("\n CREATE TABLE " + Table.CARD_TYPE.tableName() + " ( "
				+ "\n  _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "\n  ct_card_type_id INTEGER NOT NULL, "
				+ "\n  ct_name TEXT, "
				+ "\n  ct_pay_system_name TEXT, "
				+ "\n  ct_order_number INTEGER, "
				+ "\n  local INTEGER NOT NULL, "
				+ "\n  synced INTEGER NOT NULL, "
				+ "\n  error INTEGER, " + "\n  UNIQUE (ct_card_type_id)"
				+ " ON CONFLICT REPLACE" + ")");

		db.execSQL("\n CREATE TABLE " + Table.DISCOUNT_CAT.tableName() + " ( "
				+ "\n  _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "\n  dc_category_id INTEGER NOT NULL, "
				+ "\n  dc_category_name TEXT, " + "\n  dc_parent_id INTEGER, "
				+ "\n  local INTEGER NOT NULL, "
				+ "\n  synced INTEGER NOT NULL, " + "\n  error INTEGER, "
				+ "\n UNIQUE (dc_category_id) ON CONFLICT REPLACE" + ")");

		db.execSQL("\n CREATE TABLE " + Table.COMPANY.tableName() + " ( "
				+ "\n  _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "\n  c_company_id INTEGER NOT NULL, " + "\n  c_name TEXT, "
				+ "\n  c_normalized_name TEXT, "
				+ "\n  c_description TEXT, " + "\n  c_contacts TEXT, "
				+ "\n  local INTEGER NOT NULL, "
				+ "\n  synced INTEGER NOT NULL, " + "\n  error INTEGER, "
				+ "\n UNIQUE (c_company_id) ON CONFLICT REPLACE" + ")");

		db.execSQL("CREATE INDEX "
				+ Index.COMPANY_NORMALIZED_NAME_INDEX.indexName() + " ON "
				+ Table.COMPANY.tableName() + "(c_normalized_name" + ")");

		// cp_latitude and cp_longitude are required and stored as TEXT. cp_length is nullable, and
		// the nearest-company view leaves out points that lack it.
		db.execSQL("\n CREATE TABLE " + Table.COMPANY_POINT.tableName() + " ( "
				+ "\n  _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "\n  cp_full_address TEXT , "
				+ "\n  cp_address TEXT , "
				+ "\n  cp_normalized_address TEXT , "
				+ "\n  cp_contacts TEXT , "
				+ "\n  cp_company_point_id INTEGER NOT NULL , "
				+ "\n  cp_latitude TEXT NOT NULL, "
				+ "\n  cp_longitude TEXT NOT NULL, "
				+ "\n  cp_work_schedule TEXT , "
				+ "\n  cp_company_id INTEGER NOT NULL , "
				+ "\n  cp_length REAL , " + "\n  cp_company_name TEXT, "
				+ "\n  cp_normilized_name TEXT, "
				+ "\n  cp_map_region_id INTEGER, "
				+ "\n  local INTEGER NOT NULL, "
				+ "\n  synced INTEGER NOT NULL, " + "\n  error INTEGER, "
				+ "\n  UNIQUE ( cp_company_point_id ) ON CONFLICT REPLACE) ");

		// Indexes cp_length, the column both views sort by and the company view takes the minimum
		// of.
		db.execSQL("CREATE INDEX "
				+ Index.COMPANY_POINT_INDEX.indexName() + " ON "
				+ Table.COMPANY_POINT.tableName() + "(cp_length" + ")");

		db.execSQL("CREATE INDEX "
				+ Index.COMPANY_POINT_NORMALIZED_ADDRESS_INDEX.indexName()
				+ " ON " + Table.COMPANY_POINT.tableName()
				+ "(cp_normalized_address" + ")");

		// d_start_date and d_end_date fall back to fixed epoch-second defaults when omitted. The
		// points view compares them with the current time in seconds.
		db.execSQL("\n CREATE TABLE " + Table.DISCOUNT.tableName() + " ( "
				+ "\n  _id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "\n  d_announcement TEXT , " + "\n  d_caption TEXT , "
				+ "\n  d_category_id INTEGER NOT NULL , "
				+ "\n  d_company_id INTEGER , "
				+ "\n  d_company_point_id INTEGER , "
				+ "\n  d_conditions TEXT , " + "\n  d_discount TEXT , "
				+ "\n  d_for_whole_company INTEGER , "
				+ "\n  d_discount_id INTEGER NOT NULL , "
				+ "\n  d_instructions TEXT , "
				+ "\n  d_program_id INTEGER NOT NULL , "
				+ "\n  d_validity TEXT , "
				+ "\n  d_start_date INTEGER DEFAULT 1388523600, "
				+ "\n  d_end_date INTEGER DEFAULT 1893445200, " // Дата будущего
				+ "\n  d_card_types TEXT , " // Сериализованный массив
				+ "\n  d_card_type_ids TEXT , " // все id разделены запятой
				+ "\n  d_min_d REAL , "
				+ "\n  d_max_d REAL , "
				+ "\n  local INTEGER NOT NULL, "
				+ "\n  synced INTEGER NOT NULL, " + "\n  error INTEGER, "
				+ "\n  UNIQUE (d_discount_id) ON CONFLICT REPLACE ) ");

		// Both card-type columns are indexed on their whole text value, so the index serves exact
		// or prefix matches only.
		db.execSQL("CREATE INDEX "
				+ Index.DISCOUNT_CARD_TYPES.indexName() + " ON "
				+ Table.DISCOUNT.tableName() + "(d_card_types" + ")");

		db.execSQL("CREATE INDEX "
				+ Index.DISCOUNT_CARD_TYPE_IDS.indexName() + " ON "
				+ Table.DISCOUNT.tableName() + "(d_card_type_ids" + ")");

		// Gives one row per company, paired with its nearest point. The innermost query finds each
		// company's smallest cp_length, the join back to the points table keeps the points at that
		// length, and GROUP BY keeps one of them when several tie. For example, lengths 300, 120
		// and 120 give a minimum of 120 and two matches, which collapse to one row. A company
		// whose points all have NULL length gets NULL from MIN, matches nothing and is left out.
		// Rows are ordered by that distance.
		db.execSQL("\n CREATE VIEW "
				+ View.COMPANY_WITH_LENGTH.viewName()
				+ " AS \n SELECT \n      c._id AS _id, "
				+ "\n      c.c_company_id AS cwl_company_id, "
				+ "\n      c.c_contacts AS cwl_contacts, "
				+ "\n      c.c_description AS cwl_description, "
				+ "\n      c.c_name AS cwl_name, "
				+ "\n      c.c_normalized_name AS cwl_normalized_name, "
				+ "\n      cp.cp_company_point_id AS cwl_company_point_id, "
				+ "\n      cp.cp_address AS cwl_address, "
				+ "\n      cp.cp_normalized_address "
				+ "AS cwl_normalized_address, "
				+ "\n      cp.cp_length AS cwl_length, "
				+ "\n      cp.cp_map_region_id AS cwl_map_region_id, "
				+ "\n      cp.cp_latitude AS cwl_latitude, "
				+ "\n      cp.cp_longitude AS cwl_longitude "
				+ "\n  FROM "
				+ Table.COMPANY.tableName()
				+ " as c "
				+ "\n   INNER JOIN ( "
				+ "\n                SELECT tmp_cp2.* "
				+ "\n                 FROM "
				+ "\n                   ( "
				+ "\n                      SELECT "
				+ "\n                           tmp_cp1.cp_company_id, "
				+ "\n                           MIN(tmp_cp1.cp_length) "
				+ "AS cp_length "
				+ "\n                       FROM "
				+ Table.COMPANY_POINT.tableName()
				+ " AS tmp_cp1 "
				+ "\n                       GROUP BY tmp_cp1.cp_company_id "
				+ "\n                   ) AS tmp_cp3 "
				+ "\n                  INNER JOIN "
				+ Table.COMPANY_POINT.tableName()
				+ " AS tmp_cp2 "
				+ "\n                   ON tmp_cp3.cp_company_id = tmp_cp2. cp_company_id "
				+ "\n                     AND tmp_cp3.cp_length = tmp_cp2.cp_length "
				+ "\n                 GROUP BY tmp_cp2.cp_company_id "
				+ "\n              ) AS cp "
				+ "\n   ON cp.cp_company_id\n     = c.c_company_id"
				+ "\n     AND cp_length IS NOT NULL "
				+ "\n  GROUP BY cp.cp_company_id " + "\n  ORDER BY cp.cp_length");

		// Gives one row per company point, aggregating discounts that apply to it company-wide
		// through d_company_id or directly through d_company_point_id. Only discounts that start
		// strictly before and end strictly after the current local time in seconds are counted.
		// The comma wrappers bound every concatenated id on both sides: categories 3 and 17 give
		// ",3,17,", in which ",7," does not occur. Values are not de-duplicated, and the inner
		// join drops points with no current discount.
		db.execSQL("\n CREATE VIEW "
				+ View.COMPANY_POINT_WITH_CATEGORIES.viewName()
				+ " AS "
				+ "\n SELECT "
				+ "\n   cp._id AS _id, "
				+ "\n   cp.cp_company_point_id AS cpwc_company_point_id, "
				+ "\n   cp.cp_company_id AS cpwc_company_id, "
				+ "\n   cp.cp_company_name AS cpwc_company_name, "
				+ "\n   cp.cp_normilized_name AS cpwc_company_normalized_name, "
				+ "\n   cp.cp_address AS cpwc_company_point_address, "
				+ "\n   cp.cp_normalized_address "
				+ "AS cpwc_company_point_normalized_address, "
				+ "\n   cp.cp_latitude AS cpwc_latitude, "
				+ "\n   cp.cp_longitude AS cpwc_longitude, "
				+ "\n   cp.cp_length AS cpwc_length, "
				+ "\n   cp.cp_map_region_id AS cpwc_map_region_id, "
				+ "\n   \",\" || GROUP_CONCAT(d.d_category_id) || \",\" AS cpwc_category_ids, "
				+ "\n   \",\" || GROUP_CONCAT(d.d_card_type_ids ) || \",\" AS cpwc_card_type_ids, "
				+ "\n   \"[\" || GROUP_CONCAT(d.d_card_types ) || \"]\" AS cpwc_card_types, "
				+ "\n   MAX(d.d_min_d) AS cpwc_min_d, "
				+ "\n   MAX(d.d_max_d) AS cpwc_max_d "
				+ "\n  FROM "
				+ Table.COMPANY_POINT.tableName()
				+ " AS cp "
				+ "\n    INNER JOIN "
				+ Table.DISCOUNT.tableName()
				+ " AS d "
				+ "\n     ON cp.cp_company_id = d.d_company_id "
				+ "\n      OR cp.cp_company_point_id = d.d_company_point_id "
				+ "\n  WHERE "
				+ " strftime('%s','now','LOCALTIME') "
				+ " > d_start_date "
				+ "   AND "
				+ " strftime('%s','now','LOCALTIME') " + " < d_end_date "
				+ "\n  GROUP BY cp.cp_company_point_id "
				+ "\n  ORDER BY cp.cp_length");
	}

	/**
	 * Ignores both version numbers. Every index, table and view named in the enums is dropped,
	 * with IF EXISTS tolerating names absent from the old schema, and onCreate then rebuilds an
	 * empty schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d(TAG, "onUpgrade() from " + oldVersion + " to "
				+ newVersion);
		Logger.w(TAG, "Destroying old data during upgrade"
				);

		for (Index index : Index.values()) {
			db.execSQL("DROP INDEX IF EXISTS " + index.indexName());
		}
		for (Table table : Table.values()) {
			db.execSQL("DROP TABLE IF EXISTS " + table.tableName());
		}
		for (View view : View.values()) {
			db.execSQL("DROP VIEW IF EXISTS " + view.viewName());
		}

		// Runs on the same db handle inside the transaction SQLiteOpenHelper opens for the
		// upgrade, so a failing CREATE rolls back and the old version number stays in place.
		onCreate(db);
	}

}
