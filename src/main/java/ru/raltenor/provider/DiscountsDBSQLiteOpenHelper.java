/*
 * Builds and rebuilds the SQLite schema for card types, discount categories, companies, company
 * points and discounts, plus two views that pre-join them. getInstance hands out one shared
 * helper, and the framework calls onCreate on a fresh database and onUpgrade when the stored
 * version differs from the one passed to the superclass. onUpgrade does not migrate: it drops
 * every index, table and view listed in the provider enums, clears the saved update time and calls
 * onCreate again. Every table pairs its own _id with a unique server id column and the local,
 * synced and error columns.
 */
package ru.raltenor.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.raltenor.provider.DiscountsProvider.Index;
import ru.raltenor.provider.DiscountsProvider.Table;
import ru.raltenor.provider.DiscountsProvider.View;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.PrefsMain;

import static ru.raltenor.provider.DiscountsProvider.Table.CARD_TYPE;
import static ru.raltenor.provider.DiscountsProvider.Table.COMPANY;
import static ru.raltenor.provider.DiscountsProvider.Table.COMPANY_POINT;
import static ru.raltenor.provider.DiscountsProvider.Table.DISCOUNT;
import static ru.raltenor.provider.DiscountsProvider.Table.DISCOUNT_CAT;
import static ru.raltenor.provider.DiscountsProvider.View.COMPANY_POINT_WITH_CATEGORIES;
import static ru.raltenor.provider.DiscountsProvider.View.COMPANY_WITH_LENGTH;

public class DiscountsDBSQLiteOpenHelper extends SQLiteOpenHelper
{
	/**
	 * Log tag used by onUpgrade.
	 */
	private static final String TAG = DiscountsDBSQLiteOpenHelper.class.getSimpleName();
	/**
	 * Always the application context, taken in getInstance, so the static singleton never holds on
	 * to an activity; onUpgrade needs it to reach the preferences.
	 */
	private Context context;
	/**
	 * Volatile so that a thread reading it outside the lock sees a fully constructed helper.
	 */
	private static volatile DiscountsDBSQLiteOpenHelper instance;

	/**
	 * Double-checked lazy creation: the volatile field is read once into a local, checked, then
	 * checked again under the class lock before the helper is built, so only one instance is ever
	 * created.
	 */
	public synchronized static DiscountsDBSQLiteOpenHelper getInstance(Context context)
	{
		DiscountsDBSQLiteOpenHelper localInstance = instance;
		if (localInstance == null)
		{
			synchronized (DiscountsDBSQLiteOpenHelper.class)
			{
				localInstance = instance;
				if (localInstance == null)
				{
					Context appContext = context.getApplicationContext();
					instance = localInstance = new DiscountsDBSQLiteOpenHelper(appContext);
				}
			}
		}
		return localInstance;
	}

	private DiscountsDBSQLiteOpenHelper(Context context)
	{
		// Raising this schema version makes the framework call onUpgrade on the next open, which
		// wipes all data and recreates the schema.
		super(context, "discounts.db", null, 29);
		this.context = context;
	}

	private Context getContext()
	{
		return context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{

		// On each table, UNIQUE on the server id with ON CONFLICT REPLACE means inserting a row
		// whose id already exists deletes the old row and stores the new one instead of failing.
		db.execSQL("\n CREATE TABLE "+CARD_TYPE.tableName()+" ( \n" +
				"  _id INTEGER PRIMARY KEY AUTOINCREMENT, \n"+
				"  ct_card_type_id INTEGER NOT NULL, \n"+
				"  ct_name TEXT, \n"+
				"  ct_pay_system_name TEXT, \n"+
				"  ct_order_number INTEGER, \n"+
				"  local INTEGER NOT NULL, \n"+
				"  synced INTEGER NOT NULL, \n"+
				"  error INTEGER, \n"+
				"  UNIQUE (ct_card_type_id) ON CONFLICT REPLACE)");

		db.execSQL("\n CREATE TABLE "+DISCOUNT_CAT.tableName()+" ( \n" +
				"  _id INTEGER PRIMARY KEY AUTOINCREMENT, \n"+
				"  dc_category_id INTEGER NOT NULL, \n"+
				"  dc_category_name TEXT, \n"+
				"  dc_parent_id INTEGER, \n"+
				"  local INTEGER NOT NULL, \n"+
				"  synced INTEGER NOT NULL, \n"+
				"  error INTEGER, \n" +
				" UNIQUE (dc_category_id) ON CONFLICT REPLACE)");

		db.execSQL("\n CREATE TABLE "+COMPANY.tableName()+" ( \n" +
				"  _id INTEGER PRIMARY KEY AUTOINCREMENT, \n"+
				"  c_company_id INTEGER NOT NULL, \n"+
				"  c_name TEXT, \n"+
				"  c_normalized_name TEXT, \n"+
				"  c_description TEXT, \n"+
				"  c_contacts TEXT, \n"+
				"  local INTEGER NOT NULL, \n"+
				"  synced INTEGER NOT NULL, \n"+
				"  error INTEGER, \n" +
				" UNIQUE (c_company_id) ON CONFLICT REPLACE)");

		// Indexes the normalized name and address columns, which the views expose for lookups.
		db.execSQL("CREATE INDEX " + Index.COMPANY_NORMALIZED_NAME_INDEX.indexName() + " ON " + COMPANY.tableName() + "(c_normalized_name)");

		db.execSQL("\n CREATE TABLE "+COMPANY_POINT.tableName()+" ( \n" +
				"  _id INTEGER PRIMARY KEY AUTOINCREMENT, \n"+
				"  cp_full_address TEXT , \n"+
				"  cp_address TEXT , \n"+
				"  cp_normalized_address TEXT , \n"+
				"  cp_contacts TEXT , \n"+
				"  cp_company_point_id INTEGER NOT NULL , \n"+
			    "  cp_latitude TEXT NOT NULL, \n"+
			    "  cp_longitude TEXT NOT NULL, \n"+
			    "  cp_work_schedule TEXT , \n"+
			    "  cp_company_id INTEGER NOT NULL , \n"+
			    "  cp_length REAL , \n"+
			    "  cp_company_name TEXT, \n"+
			    "  cp_normilized_name TEXT, \n"+
				"  cp_map_region_id INTEGER, \n"+
			    "  local INTEGER NOT NULL, \n"+
				"  synced INTEGER NOT NULL, \n"+
				"  error INTEGER, \n"+
				"  UNIQUE ( cp_company_point_id ) ON CONFLICT REPLACE) ");

		// Indexes cp_length, which the company view takes a minimum over and both views sort by.
		db.execSQL("CREATE INDEX " + Index.COMPANY_POINT_INDEX.indexName() + " ON " + COMPANY_POINT.tableName() + "(cp_length)");
		db.execSQL("CREATE INDEX " + Index.COMPANY_POINT_NORMALIZED_ADDRESS_INDEX.indexName() + " ON " + COMPANY_POINT.tableName() + "(cp_normalized_address)");
		// d_start_date and d_end_date are compared with the current time in seconds by the
		// category view, so rows that omit them fall back to the column defaults.
		db.execSQL("\n CREATE TABLE "+DISCOUNT.tableName()+" ( \n" +
				"  _id INTEGER PRIMARY KEY AUTOINCREMENT, \n"+
				"  d_announcement TEXT , \n"+
				"  d_caption TEXT , \n"+
				"  d_category_id INTEGER NOT NULL , \n"+
				"  d_company_id INTEGER , \n"+
				"  d_company_point_id INTEGER , \n"+
				"  d_conditions TEXT , \n"+
				"  d_discount TEXT , \n"+
				"  d_for_whole_company INTEGER , \n"+
				"  d_discount_id INTEGER NOT NULL , \n"+
				"  d_instructions TEXT , \n"+
				"  d_program_id INTEGER NOT NULL , \n"+
				"  d_validity TEXT , \n"+
				"  d_start_date INTEGER DEFAULT 1388523600, \n"+
				"  d_end_date INTEGER DEFAULT 1893445200, \n"+
				"  d_card_types TEXT , \n"+
				"  d_card_type_ids TEXT , \n"+
				"  d_min_d REAL , \n"+
				"  d_max_d REAL , \n"+
				"  local INTEGER NOT NULL, \n"+
				"  synced INTEGER NOT NULL, \n"+
				"  error INTEGER, \n" +
				"  UNIQUE (d_discount_id) ON CONFLICT REPLACE ) ");

		db.execSQL("CREATE INDEX " + Index.DISCOUNT_CARD_TYPES.indexName() + " ON " + DISCOUNT.tableName() + "(d_card_types)");
		db.execSQL("CREATE INDEX " + Index.DISCOUNT_CARD_TYPE_IDS.indexName() + " ON " + DISCOUNT.tableName() + "(d_card_type_ids)");

		// each company joined with its nearest point
		db.execSQL("\n CREATE VIEW " + COMPANY_WITH_LENGTH.viewName() + " AS \n" +
				" SELECT \n" +
				"      c._id AS _id, \n" +
				"      c.c_company_id AS cwl_company_id, \n" +
				"      c.c_contacts AS cwl_contacts, \n" +
				"      c.c_description AS cwl_description, \n" +
				"      c.c_name AS cwl_name, \n" +
				"      c.c_normalized_name AS cwl_normalized_name, \n" +
				"      cp.cp_company_point_id AS cwl_company_point_id, \n" +
				"      cp.cp_address AS cwl_address, \n" +
				"      cp.cp_normalized_address AS cwl_normalized_address, \n" +
				"      cp.cp_length AS cwl_length, \n" +
				"      cp.cp_map_region_id AS cwl_map_region_id, \n" +
				"      cp.cp_latitude AS cwl_latitude, \n" +
				"      cp.cp_longitude AS cwl_longitude \n" +
				"  FROM " + COMPANY.tableName() + " as c \n" +
				"   INNER JOIN ( \n" +
				"                SELECT tmp_cp2.* \n" +
				"                 FROM \n" +
				"                   ( \n" +
				"                      SELECT \n" +
				"                           tmp_cp1.cp_company_id, \n" +
				"                           MIN(tmp_cp1.cp_length) AS cp_length \n" +
				"                       FROM " + COMPANY_POINT.tableName() + " AS tmp_cp1 \n" +
				"                       GROUP BY tmp_cp1.cp_company_id \n" +
				"                   ) AS tmp_cp3 \n" +
				"                  INNER JOIN " + COMPANY_POINT.tableName() + " AS tmp_cp2 \n" +
				"                   ON tmp_cp3.cp_company_id = tmp_cp2. cp_company_id \n" +
				"                     AND tmp_cp3.cp_length = tmp_cp2.cp_length \n" +
				"                 GROUP BY tmp_cp2.cp_company_id \n" +
				"              ) AS cp \n" +
				"   ON cp.cp_company_id\n" +
				"     = c.c_company_id\n" +
				"     AND cp_length IS NOT NULL \n" +
				"  GROUP BY cp.cp_company_id \n" +
				"  ORDER BY cp.cp_length"
		);

		// Current local time as Unix seconds, evaluated each time the view is queried rather than
		// when it is created.
		final String strftime = "strftime('%s','now','LOCALTIME')";
		// points with the aggregated data of their currently active discounts
		db.execSQL("\n CREATE VIEW " + COMPANY_POINT_WITH_CATEGORIES.viewName() + " AS \n" +
				" SELECT \n" +
				"   cp._id AS _id, \n" +
				"   cp.cp_company_point_id AS cpwc_company_point_id, \n" +
				"   cp.cp_company_id AS cpwc_company_id, \n" +
				"   cp.cp_company_name AS cpwc_company_name, \n" +
				"   cp.cp_normilized_name AS cpwc_company_normalized_name, \n" +
				"   cp.cp_address AS cpwc_company_point_address, \n" +
				"   cp.cp_normalized_address AS cpwc_company_point_normalized_address, \n" +
				"   cp.cp_latitude AS cpwc_latitude, \n" +
				"   cp.cp_longitude AS cpwc_longitude, \n" +
				"   cp.cp_length AS cpwc_length, \n" +
				"   cp.cp_map_region_id AS cpwc_map_region_id, \n" +
				"   \",\" || GROUP_CONCAT(d.d_category_id) || \",\" AS cpwc_category_ids, \n" +
				"   \",\" || GROUP_CONCAT(d.d_card_type_ids ) || \",\" AS cpwc_card_type_ids, \n" +
				"   \"[\" || GROUP_CONCAT(d.d_card_types ) || \"]\" AS cpwc_card_types, \n" +
				"   MAX(d.d_min_d) AS cpwc_min_d, \n" +
				"   MAX(d.d_max_d) AS cpwc_max_d \n" +
				"  FROM " + COMPANY_POINT.tableName() + " AS cp \n" +
				"    INNER JOIN " + DISCOUNT.tableName() + " AS d \n" +
				"     ON cp.cp_company_id = d.d_company_id \n" +
				"      OR cp.cp_company_point_id = d.d_company_point_id \n" +
				"  WHERE " +
				" " + strftime + " " + " > d_start_date " +
				"   AND " + " " + strftime + " " + " < d_end_date \n" +
				"  GROUP BY cp.cp_company_point_id \n" +
				"  ORDER BY cp.cp_length");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Logger.d(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);
		Logger.w(TAG, "Destroying old data during upgrade");

		// Everything is dropped by iterating the enums, so a new index, table or view must be
		// added to its enum to be removed on upgrade.
		for (Index index : Index.values())
		{
			db.execSQL("DROP INDEX IF EXISTS " + index.indexName());
		}


		for (Table table : Table.values())
		{
			db.execSQL("DROP TABLE IF EXISTS " + table.tableName());
		}

		for (View view : View.values())
		{
			db.execSQL("DROP VIEW IF EXISTS " + view.viewName());
		}

		// сброс времени апдейта
		PrefsMain.getExchanger().remove(getContext(), "discounts_update_time");

		// Recreates the schema from scratch; all previously stored rows are gone after this.
		onCreate(db);
	}

}
