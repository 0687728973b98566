/*
 * Runs a content provider that stores bank and tax reference tables in one local SQLite database.
 * A static UriMatcher turns each content URI into an int code, and query, insert and delete switch
 * on that code to choose a table. A SelectionBuilder builds the SQL. DatabaseHelper creates the
 * schema and rebuilds it whenever the version changes. BanksCursorLoader asks a remote service for
 * fresh data and keeps timestamps in shared prefs to decide whether the local copy is still fresh
 * enough. The nested helper classes give each table its content URI and a loader factory.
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
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.service.MessageBox;
import ru.raltenor.service.RemoteCursorLoader;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.service.RemoteServiceCursorLoader;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.PrefsSync;
import ru.raltenor.utils.project.SelectionBuilder;

/**
 * Every CRUD method reads and writes the single database handle opened in onCreate. Only directory
 * URIs such as "taxkbk" reach query, insert and delete. The one id URI handled anywhere is
 * "bank/#", in update.
 */
public class DictionaryProvider extends ContentProvider {

	public static final String TAG = DictionaryProvider.class.getSimpleName();

	public static String getTag() {
		return TAG;
	}

	/**
	 * Must match the authority the provider is registered under, since CONTENT_URI, every helper
	 * URI and every UriMatcher pattern are built from it.
	 */
	public static final String CONTENT_AUTHORITY = "ru.raltenor.dictionary";

	public static final String PATH_BANK = "bank";
	public static final String PATH_TAXBASES = "taxbases";
	public static final String PATH_CORESPONDENTS_BANKS_ACCS = "corespondents_banks_accs";
	public static final String PATH_TAXKBK = "taxkbk";
	public static final String PATH_TAXPERIODS = "taxperiods";
	public static final String PATH_TAXSTATUS = "taxstatus";
	public static final String PATH_TAXTYPES = "taxtypes";

	public static final Uri CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

	public static Uri getContentUri() {
		return CONTENT_URI;
	}

	/**
	 * Directory codes are odd and item codes are even. Each pair belongs to one table, and the
	 * matcher below links them to paths.
	 */
	public static final int BANK = 1;
	public static final int BANK_ID = 2;

	public static final int TAXBASES = 3;
	public static final int TAXBASES_ID = 4;

	public static final int TAXKBK = 5;
	public static final int TAXKBK_ID = 6;

	public static final int TAXPERIODS = 7;
	public static final int TAXPERIODS_ID = 8;

	public static final int TAXSTATUS = 9;
	public static final int TAXSTATUS_ID = 10;

	public static final int TAXTYPES = 11;
	public static final int TAXTYPES_ID = 12;
	
	public static final int CORESPONDENTS_BANKS_ACCS = 13;
	public static final int CORESPONDENTS_BANKS_ACCS_ID = 14;

	/**
	 * Used when dropping tables in onUpgrade and when choosing tables in the CRUD methods.
	 */
	public static final String BANK_TABLE = "bank";
	public static final String TAXBASES_TABLE = "taxbases";
	public static final String CORESPONDENTS_BANKS_ACCS_TABLE = "corespondents_banks_accs";
	public static final String TAXKBK_TABLE = "taxkbk";
	public static final String TAXPERIODS_TABLE = "taxperiods";
	public static final String TAXSTATUS_TABLE = "taxstatus";
	public static final String TAXTYPES_TABLE = "taxtypes";

	public static final String DATABASE_NAME = "ru.raltenor.dictionary.db";
	/**
	 * Any change to this number makes onUpgrade drop every table and recreate it, so all cached
	 * rows are lost.
	 */
	public static final int DATABASE_VERSION = 12;

	/**
	 * Stays null when opening failed in onCreate. Every CRUD method and applyBatch calls it
	 * directly.
	 */
	public SQLiteDatabase database;

	public static final UriMatcher uriMatcher;

	static {
		// "#" only matches a numeric segment. "bank/7" gives BANK_ID, while "bank/abc" gives
		// NO_MATCH (-1) and ends in the default branch of each switch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(CONTENT_AUTHORITY, "bank", BANK);
		uriMatcher.addURI(CONTENT_AUTHORITY, "bank/#", BANK_ID);
		uriMatcher.addURI(CONTENT_AUTHORITY, "taxbases", TAXBASES);
		uriMatcher.addURI(CONTENT_AUTHORITY, "taxbases/#", TAXBASES_ID);
		uriMatcher.addURI(CONTENT_AUTHORITY, "corespondents_banks_accs", CORESPONDENTS_BANKS_ACCS);
		uriMatcher.addURI(CONTENT_AUTHORITY, "corespondents_banks_accs/#", CORESPONDENTS_BANKS_ACCS_ID);
		uriMatcher.addURI(CONTENT_AUTHORITY, "taxkbk", TAXKBK);
		uriMatcher.addURI(CONTENT_AUTHORITY, "taxkbk/#", TAXKBK_ID);
		uriMatcher.addURI(CONTENT_AUTHORITY, "taxperiods", TAXPERIODS);
		uriMatcher.addURI(CONTENT_AUTHORITY, "taxperiods/#", TAXPERIODS_ID);
		uriMatcher.addURI(CONTENT_AUTHORITY, "taxstatus", TAXSTATUS);
		uriMatcher.addURI(CONTENT_AUTHORITY, "taxstatus/#", TAXSTATUS_ID);
		uriMatcher.addURI(CONTENT_AUTHORITY, "taxtypes", TAXTYPES);
		uriMatcher.addURI(CONTENT_AUTHORITY, "taxtypes/#", TAXTYPES_ID);
	}

	/**
	 * Owns the schema. onCreate runs for a new database file, and onUpgrade runs when
	 * DATABASE_VERSION goes up.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * local and synced are NOT NULL, so a bank insert without them fails. Because of
		 * UNIQUE(vkey) ON CONFLICT REPLACE, inserting a vkey that already exists deletes the old
		 * row and stores the new one under a new _id. Rows with a NULL vkey never clash with each
		 * other.
		 */
		public static final String CREATE_BANK_TABLE = "CREATE TABLE " + RaltenorHelper.Table.BANK.getTableName() + " ("//
				+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," //
				+ "vkey" + " TEXT," // необяз.
				+ "city" + " TEXT," // необяз.
				+ "address" + " TEXT," // необяз.
				+ "phone" + " TEXT," // необяз.
				+ "name" + " TEXT," // необяз.
				+ "bic" + " TEXT," // необяз.
				+ "pay_bank_name" + " TEXT," // необяз.
				+ "pay_corr_acc" + " TEXT," // необяз.
				+ "local" + " INTEGER NOT NULL," //
				+ "synced" + " INTEGER NOT NULL," //
				+ "error" + " INTEGER," + "UNIQUE (vkey) ON CONFLICT REPLACE)";

		/**
		 * Rows are keyed by control_corespondent_acc. A repeated value replaces the earlier row
		 * instead of failing.
		 */
		public static final String CREATE_CORESPONDENT_BANKS_ACCS_TABLE = "CREATE TABLE " + RaltenorHelper.Table.CORRESPONDENTS_BANKS_ACCS.getTableName() + " ("
				+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," //
				+ "corespondent_acc" + " TEXT," // необяз.
				+ "control_corespondent_acc" + " TEXT," // необяз.
				+ "bic" + " TEXT," // необяз.
				+ "UNIQUE (" + "control_corespondent_acc" + ") ON CONFLICT REPLACE)";
		
		/**
		 * All five code/description tables share this layout. A repeated code replaces the
		 * existing row, so loading a full list again acts as an upsert.
		 */
		public static final String CREATE_TAXBASES_TABLE = "CREATE TABLE " + RaltenorHelper.Table.TAXBASES.getTableName() + " (" + "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + "code" + " TEXT,"
				+ "description" + " TEXT,"
				+ "description_lc" + " TEXT,"
				+ "UNIQUE (" + "code" + ") ON CONFLICT REPLACE)";

		public static final String CREATE_KBK_TABLE = "CREATE TABLE " + RaltenorHelper.Table.TAXKBK.getTableName() + " (" + "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + "code" + " TEXT,"
				+ "description" + " TEXT,"
				+ "description_lc" + " TEXT,"
				+ "UNIQUE (" + "code" + ") ON CONFLICT REPLACE)";

		public static final String CREATE_TAXPERIODS_TABLE = "CREATE TABLE " + RaltenorHelper.Table.TAXPERIODS.getTableName() + " (" + "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + "code" + " TEXT,"
				+ "description" + " TEXT,"
				+ "description_lc" + " TEXT,"
				+ "UNIQUE (" + "code" + ") ON CONFLICT REPLACE)";

		public static final String CREATE_TAXSTATUS_TABLE = "CREATE TABLE " + RaltenorHelper.Table.TAXSTATUS.getTableName() + " (" + "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + "code" + " TEXT,"
				+ "description" + " TEXT,"
				+ "description_lc" + " TEXT,"
				+ "UNIQUE (" + "code" + ") ON CONFLICT REPLACE)";

		public static final String CREATE_TAXTYPES_TABLE = "CREATE TABLE " + RaltenorHelper.Table.TAXTYPES.getTableName() + " (" + "_id"
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + "code" + " TEXT,"
				+ "description" + " TEXT,"
				+ "description_lc" + " TEXT,"
				+ "UNIQUE (" + "code" + ") ON CONFLICT REPLACE)";

		/**
		 * Kept so onUpgrade can reach shared prefs after it rebuilds the tables.
		 */
		public Context context;

		public DatabaseHelper(final Context context, final String name,
				final SQLiteDatabase.CursorFactory factory, final int version) {
			super(context, name, factory, version);
			this.context = context;
		}

		/**
		 * Builds all seven tables on the given connection.
		 */
		@Override
		public void onCreate(final SQLiteDatabase db) {
			db.execSQL(CREATE_BANK_TABLE);
			db.execSQL(CREATE_CORESPONDENT_BANKS_ACCS_TABLE);
			db.execSQL(CREATE_TAXBASES_TABLE);
			db.execSQL(CREATE_KBK_TABLE);
			db.execSQL(CREATE_TAXPERIODS_TABLE);
			db.execSQL(CREATE_TAXSTATUS_TABLE);
			db.execSQL(CREATE_TAXTYPES_TABLE);
		}

		/**
		 * Keeps no data across versions. It drops every table, then recreates them through
		 * onCreate.
		 */
		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
				final int newVersion) {
			Logger.w(getTag(), "Upgrading database from version "
					+ oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + BANK_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + CORESPONDENTS_BANKS_ACCS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + TAXBASES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + TAXKBK_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + TAXPERIODS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + TAXSTATUS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + TAXTYPES_TABLE);

			onCreate(db);
			
			// Clears both bank timestamps so they do not outlive the dropped rows. preValidate
			// then reads its default of 0 and treats the data as stale.
			PrefsSync.getExchanger().removeAsync(context, "banks_server_update_time");
			PrefsSync.getExchanger().removeAsync(context, "banks_local_update_time");
		}
	}

	/**
	 * Returns false when the database could not be opened. The provider then stays with a null
	 * handle.
	 */
	@Override
	public boolean onCreate() {
		Context context = getContext();
		DatabaseHelper dbHelper = new DatabaseHelper(context, DATABASE_NAME,
				null, DATABASE_VERSION);
		try {
			// Opening a writable database here runs onCreate or onUpgrade of the helper if needed.
			database = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			database = null;
			Logger.d(getTag(), "Database Opening exception");
		}
		return database == null ? false : true;
	}

	/**
	 * Loader that shows local rows and refreshes them from the remote service. Freshness is
	 * tracked with the "banks_local_update_time" pref. Every loader factory in this provider
	 * returns this class, whatever its table.
	 */
	public static class BanksCursorLoader extends RemoteServiceCursorLoader {

		/**
		 * How long local data counts as fresh: one day in milliseconds.
		 */
		public static final long TIMEOUT_UPDATE = DateUtils.DAY_IN_MILLIS;

		public BanksCursorLoader(Context context, Uri uri,
				String[] projection, String selection,
				String[] selectionArgs, String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
				super(context, uri, projection, selection, selectionArgs, sortOrder,
						listener, null);
		}

		public BanksCursorLoader(Context context, Uri uri,
				String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
				super(context, uri, projection, selection, selectionArgs, sortOrder, null);
		}

		/**
		 * For a normal load it sends the last server update time read from prefs. When isUpdate is
		 * true it sends null. The loader id goes with the request so the reply can be matched to
		 * this loader.
		 */
		@Override
		public void loadRemoteData(MessageBox messageBox, boolean isUpdate) {
			String lastUpdateTime = isUpdate ? null : PrefsSync.getExchanger().readString(getContext(), "banks_server_update_time");
			RemoteRequest.startGetBank(getContext(), messageBox, getId(), lastUpdateTime);
		}

		/**
		 * Stamps the time of the successful refresh before passing the cursor on. preValidate
		 * reads this stamp on the next load.
		 */
		@Override
		public Cursor onRemoteSuccess() {
			long localUpdateMillis = System.currentTimeMillis();
			PrefsSync.getExchanger().writeLong(getContext(), "banks_local_update_time", localUpdateMillis);
			return super.onRemoteSuccess();
		}

		/**
		 * Adds to the base extras a progress message resource and a flag that lets the user
		 * cancel.
		 */
		@Override
		public Bundle getDefaultExtra() {
			Bundle bundle = super.getDefaultExtra();
			bundle.putInt("RemoteCursorLoader.MESSAGE_ID", R.string.obnovlyau_spisok_bankov);
			bundle.putBoolean("RemoteCursorLoader.CANCELABLE", true);
			return bundle;
		}

		public BanksCursorLoader(Context context) {
			super(context);
		}

		/**
		 * True while the last local refresh is less than TIMEOUT_UPDATE old. Example: refreshed at
		 * T and checked at T plus 23 hours gives true. Checked at T plus 25 hours gives false.
		 * With no stamp stored, the default 0 makes it false.
		 */
		@Override
		public boolean preValidate() {
			long localUpdateTime = PrefsSync.getExchanger().readLong(getContext(), "banks_local_update_time", 0);
			return System.currentTimeMillis() < localUpdateTime + TIMEOUT_UPDATE ? true : false;
		}
	}

	/**
	 * Deletes rows from the matched table with the caller's selection and returns the count
	 * SelectionBuilder reports. Item URIs such as "bank/3" are not matched here and throw.
	 */
	@Override
	public int delete(final Uri uri, String selection, String[] selectionArgs) {
		final SelectionBuilder builder = new SelectionBuilder();
		int uriType = uriMatcher.match(uri);

		switch (uriType) {
		case BANK:
			builder.table(BANK_TABLE);
			return builder.where(selection, selectionArgs).delete(database);

		case TAXBASES:
			builder.table(TAXBASES_TABLE);
			return builder.where(selection, selectionArgs).delete(database);

		case TAXKBK:
			builder.table(TAXKBK_TABLE);
			return builder.where(selection, selectionArgs).delete(database);

		case TAXPERIODS:
			builder.table(TAXPERIODS_TABLE);
			return builder.where(selection, selectionArgs).delete(database);

		case TAXSTATUS:
			builder.table(TAXSTATUS_TABLE);
			return builder.where(selection, selectionArgs).delete(database);

		case TAXTYPES:
			builder.table(TAXTYPES_TABLE);
			return builder.where(selection, selectionArgs).delete(database);

		case CORESPONDENTS_BANKS_ACCS:
			builder.table(CORESPONDENTS_BANKS_ACCS_TABLE);
			return builder.where(selection, selectionArgs).delete(database);


		// Unmatched URIs and item codes both land here.
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public String getType(final Uri uri) {
		final int uriType = uriMatcher.match(uri);

		switch (uriType) {
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	/**
	 * Inserts into the table matched by a directory URI and returns the table's item URI with the
	 * new row id. SQLiteDatabase.insert gives -1 on failure, and that value is appended just as it
	 * is.
	 */
	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		final int uriType = uriMatcher.match(uri);

		switch (uriType) {
		case TAXBASES:
			long idTaxBases = database.insert(TAXBASES_TABLE, null, values);
			return TaxBasis.URI_CONTENT.buildUpon().appendPath(String.valueOf(idTaxBases)).build();
		case CORESPONDENTS_BANKS_ACCS:
			long idCorrespondentsBanksAcc = database.insert(CORESPONDENTS_BANKS_ACCS_TABLE, null, values);
			return CorespondentsBanksAccs.URI_CONTENT.buildUpon().appendPath(String.valueOf(idCorrespondentsBanksAcc)).build();
		case BANK:
			long idBank = database.insert(BANK_TABLE, null, values);
			return Bank.URI_CONTENT.buildUpon().appendPath(String.valueOf(idBank)).build();
		case TAXKBK:
			long idTaxKbk = database.insert(TAXKBK_TABLE, null, values);
			return TaxKbk.URI_CONTENT.buildUpon().appendPath(String.valueOf(idTaxKbk)).build();
		case TAXPERIODS:
			long idTaxPeriods = database.insert(TAXPERIODS_TABLE, null, values);
			return TaxPeriods.URI_CONTENT.buildUpon().appendPath(String.valueOf(idTaxPeriods)).build();
		case TAXSTATUS:
			long idTaxStatus = database.insert(TAXSTATUS_TABLE, null, values);
			return TaxStatus.URI_CONTENT.buildUpon().appendPath(String.valueOf(idTaxStatus)).build();
		case TAXTYPES:
			long idTaxTypes = database.insert(TAXTYPES_TABLE, null, values);
			return TaxTypes.URI_CONTENT.buildUpon().appendPath(String.valueOf(idTaxTypes)).build();
		
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	/**
	 * Runs the caller's projection, selection and sort on the matched table. Only directory URIs
	 * are accepted.
	 */
	@Override
	public Cursor query(final Uri uri, final String[] projection,
			final String selection, final String[] selectionArgs,
			final String sortOrder) {
		final SelectionBuilder builder = new SelectionBuilder();
		int uriType = uriMatcher.match(uri);

		switch (uriType) {
		case BANK:
			return builder.table(BANK_TABLE).where(selection, selectionArgs)
					.query(database, projection, sortOrder);

		case TAXBASES:
			return builder.table(TAXBASES_TABLE).where(selection, selectionArgs)
					.query(database, projection, sortOrder);

		case TAXKBK:
			return builder.table(TAXKBK_TABLE).where(selection, selectionArgs)
					.query(database, projection, sortOrder);

		case TAXPERIODS:
			return builder.table(TAXPERIODS_TABLE).where(selection, selectionArgs)
					.query(database, projection, sortOrder);

		case TAXSTATUS:
			return builder.table(TAXSTATUS_TABLE).where(selection, selectionArgs)
					.query(database, projection, sortOrder);

		case TAXTYPES:
			return builder.table(TAXTYPES_TABLE).where(selection, selectionArgs)
					.query(database, projection, sortOrder);

		case CORESPONDENTS_BANKS_ACCS:
			return builder.table(CORESPONDENTS_BANKS_ACCS_TABLE).where(selection, selectionArgs)
					.query(database, projection, sortOrder);

		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	/**
	 * Only single bank rows can be updated. The caller's selection and arguments are ignored and
	 * replaced by an _id filter taken from the URI.
	 */
	@Override
	public int update(final Uri uri, final ContentValues values,
			String selection, String[] selectionArgs) {
		final SelectionBuilder builder = new SelectionBuilder();
		int uriType = uriMatcher.match(uri);

		switch (uriType) {
		case BANK_ID:
			return builder.table(BANK_TABLE).where("_id" + "=?", Bank.getId(uri))
					.update(database, values);

		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	/**
	 * Runs every operation in one transaction. Each apply call goes back into this provider's
	 * insert, update or delete on the same database, so all of them join that transaction.
	 */
	@Override
	public ContentProviderResult[] applyBatch(
			final ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		ContentProviderResult[] results = null;
		database.beginTransaction();
		try {
			final int numOperations = operations.size();
			results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				// Passing the results array and index lets an operation use back-references to
				// rows that earlier operations in the same batch inserted.
				results[i] = operations.get(i).apply(this, results, i);
			}
			// Reached only if every operation applied without throwing. An exception skips it, and
			// endTransaction then rolls back the whole batch.
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return results;
	}

	/**
	 * Base for the per-table helpers. It supplies the column interfaces and URI utilities they
	 * share.
	 */
	public static class BaseElementHelper extends RaltenorContract.BaseEntity implements
			RaltenorContract.SyncColumns, RaltenorContract.BaseColumns {
		public static Uri baseUri = getContentUri().buildUpon().appendPath(
				"").build();

		public static Uri buildUri(String id) {
			return baseUri.buildUpon().appendPath(id).build();
		}

		/**
		 * Returns the second path segment, so it only works on URIs shaped like "table/id". A
		 * directory URI with a single segment throws IndexOutOfBoundsException.
		 */
		public static String getId(final Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}

	/**
	 * Content URI and loader factory for the correspondent account table.
	 */
	public static class CorespondentsBanksAccs extends BaseElementHelper implements
			RaltenorContract.CorespondentAccColumns {
		public static final Uri URI_CONTENT = getContentUri().buildUpon()
				.appendPath(PATH_CORESPONDENTS_BANKS_ACCS).build();

		/**
		 * Returns a BanksCursorLoader over this table's URI. Its remote refresh and freshness
		 * check are the bank ones.
		 */
		public static CursorLoader buildCorrespondentAccLoader(
				final Context context, final String[] projection,
				final String where, final String[] whereArgs,
				final String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
			return new BanksCursorLoader(context, URI_CONTENT,
					projection, where, whereArgs, sortOrder,
					listener);
		}
	}

	/**
	 * Bank
	 * 
	 */
	public static class Bank extends BaseElementHelper implements
			RaltenorContract.BankColumns {
		public static final Uri URI_CONTENT = getContentUri().buildUpon()
				.appendPath(PATH_BANK).build();

		/**
		 * Loader for bank rows that refreshes from the remote bank request once the one-day
		 * freshness window has passed.
		 */
		public static CursorLoader buildBankLoader(final Context context,
				final String[] projection, final String where,
				final String[] whereArgs, final String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
			return new BanksCursorLoader(context, URI_CONTENT, projection,
					where, whereArgs, sortOrder, listener);
		}
	}

	/**
	 * TaxBasis
	 * 
	 */
	public static class TaxBasis extends BaseElementHelper implements
			RaltenorContract.TaxBasesColumns {
		public static final Uri URI_CONTENT = getContentUri().buildUpon()
				.appendPath(PATH_TAXBASES).build();

		/**
		 * Same pattern as the bank loader, over the tax bases URI.
		 */
		public static CursorLoader buildTaxBasisLoader(final Context context,
				final String[] projection, final String where,
				final String[] whereArgs, final String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
			return new BanksCursorLoader(context, URI_CONTENT, projection,
					where, whereArgs, sortOrder, listener);
		}
	}

	/**
	 * TaxKbk
	 * 
	 */
	public static class TaxKbk extends BaseElementHelper implements
			RaltenorContract.TaxKbkColumns {
		public static final Uri URI_CONTENT = getContentUri().buildUpon()
				.appendPath(PATH_TAXKBK).build();

		/**
		 * Builds a BanksCursorLoader over the KBK URI. It shares the bank timestamps, so a bank
		 * refresh also counts as fresh for this list.
		 */
		public static CursorLoader buildTaxKbkLoader(final Context context,
				final String[] projection, final String where,
				final String[] whereArgs, final String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
			return new BanksCursorLoader(context, URI_CONTENT, projection,
					where, whereArgs, sortOrder, listener);
		}
	}

	/**
	 * TaxPeriods
	 * 
	 */
	public static class TaxPeriods extends BaseElementHelper implements
			RaltenorContract.TaxPeriodsColumns {
		public static final Uri URI_CONTENT = getContentUri().buildUpon()
				.appendPath(PATH_TAXPERIODS).build();

		/**
		 * BanksCursorLoader over the tax periods URI, with the bank remote request and timestamps.
		 */
		public static CursorLoader buildTaxPeriodsLoader(final Context context,
				final String[] projection, final String where,
				final String[] whereArgs, final String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
			return new BanksCursorLoader(context, URI_CONTENT, projection,
					where, whereArgs, sortOrder, listener);
		}
	}

	/**
	 * TaxStatus
	 * 
	 */
	public static class TaxStatus extends BaseElementHelper implements
			RaltenorContract.TaxStatusColumns {
		public static final Uri URI_CONTENT = getContentUri().buildUpon()
				.appendPath(PATH_TAXSTATUS).build();

		/**
		 * BanksCursorLoader over the tax status URI, with the same freshness rule as the other
		 * loaders.
		 */
		public static CursorLoader buildTaxStatusLoader(final Context context,
				final String[] projection, final String where,
				final String[] whereArgs, final String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
			return new BanksCursorLoader(context, URI_CONTENT, projection,
					where, whereArgs, sortOrder, listener);
		}
	}

	/**
	 * TaxTypes
	 * 
	 */
	public static class TaxTypes extends BaseElementHelper implements
			RaltenorContract.TaxTypesColumns {
		public static final Uri URI_CONTENT = getContentUri().buildUpon()
				.appendPath(PATH_TAXTYPES).build();

		/**
		 * BanksCursorLoader over the tax types URI. Like every other factory here, it relies on
		 * "banks_local_update_time" for preValidate.
		 */
		public static CursorLoader buildTaxTypesLoader(final Context context,
				final String[] projection, final String where,
				final String[] whereArgs, final String sortOrder, RemoteCursorLoader.RemoteLoaderListener listener) {
			return new BanksCursorLoader(context, URI_CONTENT, projection,
					where, whereArgs, sortOrder, listener);
		}
	}

}
