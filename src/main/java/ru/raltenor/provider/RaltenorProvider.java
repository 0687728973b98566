/*
 * Exposes the app's SQLite tables, plus files on external storage, to other components through
 * content URIs under the ru.raltenor authority. A static UriMatcher turns each incoming uri into
 * an int code. query, update and delete pass that code through a switch that picks the table and,
 * for the numeric "/#" forms, adds an _id filter, then add the caller's selection to a
 * SelectionBuilder that runs the statement. insert switches on the same codes itself and rejects
 * every id-suffixed uri. openFile maps two path segments onto a directory and file under external
 * storage, and applyBatch runs a list of operations inside one database transaction.
 */
package ru.raltenor.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.SelectionBuilder;

public class RaltenorProvider extends ContentProvider {

    /**
     * Tag passed to Logger by every logging call in this class.
     */
    public static final String TAG = RaltenorProvider.class.getName();

    /**
     * Created in onCreate and read afresh by each data method. delete replaces it after clearing
     * tickets, so no method should hold on to an old reference or database across calls.
     */
    public RaltenorHelper helper;

    /**
     * Codes returned by uriMatcher.match. Each must differ from every other, because the switches
     * in this class can only tell uris apart by this single int.
     */
    public static final int TICKET = 1337;

    public static final int ACCOUNT = 101;
    public static final int ACCOUNT_ID = 102;

    public static final int TRANSACTION = 301;
    public static final int TRANSACTION_ID = 302;
    public static final int ACCOUNT_ID_TRANSACTION = 303;

    public static final int CARD = 201;
    public static final int DISPLAY_CARD = 2301;
    public static final int CARD_ID = 202;
    public static final int ARCHIVED_CARD = 211;

    public static final int CURR = 501;
    public static final int CURR_ID = 502;

    public static final int PAY_PATTERN = 701;
    public static final int PAY_PATTERN_ID = 702;

    public static final int PAY_HISTORY = 801;
    public static final int PAY_HISTORY_ID = 802;

    public static final int DEPTYPE = 1401;
    public static final int DEPTYPE_ID = 1402;

    public static final int SMS_HISTORY = 1601;
    public static final int SMS_HISTORY_ID = 16012;

    public static final int ADDITION_DATA = 1701;

    public static final int CARD_LIMITS = 1801;

    public static final int CARD_CODES_INFO = 1901;

    public static final int CHEQUE = 2001;

    public static final int CHEQUE_DEBT_ELEMENTS = 2101;

    public static final int CASH_ONLY = 2201;

    public static final int FEATURE_TOGGLE = 2401;

    /**
     * Built once when the class loads and shared by every instance and thread. It is only read
     * after that.
     */
    public static final UriMatcher uriMatcher = buildUriMatcher();

    /**
     * Initialize <code>UriMatcher</code> object settings
     *
     * @return UriMatcher
     */
    public static UriMatcher buildUriMatcher() {
        // NO_MATCH is the code returned for a uri that fits no pattern. Every switch here sends it
        // to its default branch, which throws.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Must equal the authority that clients put in their uris. Otherwise every match returns
        // NO_MATCH.
        final String authority = "ru.raltenor";

        // '#' in a pattern matches one numeric segment only. So "account/12" gives ACCOUNT_ID,
        // while "account/abc" gives NO_MATCH.
        matcher.addURI(authority, "ticket", TICKET);
        matcher.addURI(authority, "account", ACCOUNT);
        matcher.addURI(authority, "account/#", ACCOUNT_ID);
        matcher.addURI(authority, "transaction", TRANSACTION);
        matcher.addURI(authority, "transaction/#", TRANSACTION_ID);
        matcher.addURI(authority, "account/#/transaction", ACCOUNT_ID_TRANSACTION);
        matcher.addURI(authority, "card", CARD);
        matcher.addURI(authority, "display_card", DISPLAY_CARD);
        matcher.addURI(authority, "card/#", CARD_ID);
        matcher.addURI(authority, "archived_card", ARCHIVED_CARD);
        matcher.addURI(authority, "curr", CURR);
        matcher.addURI(authority, "curr/#", CURR_ID);
        matcher.addURI(authority, "paypattern", PAY_PATTERN);
        matcher.addURI(authority, "paypattern/#", PAY_PATTERN_ID);
        matcher.addURI(authority, "payhistory", PAY_HISTORY);
        matcher.addURI(authority, "payhistory/#", PAY_HISTORY_ID);
        matcher.addURI(authority, "deptype", DEPTYPE);
        matcher.addURI(authority, "deptype/#", DEPTYPE_ID);
        matcher.addURI(authority, "sms_history", SMS_HISTORY);
        matcher.addURI(authority, "sms_history/#", SMS_HISTORY_ID);
        matcher.addURI(authority, "addition_data", ADDITION_DATA);
        matcher.addURI(authority,"card_limits",CARD_LIMITS);
        // The uri path does not always repeat the constant's name. CARD_CODES_INFO is reached by
        // "path_card_codes_info", and CHEQUE by "cheque_state" below.
        matcher.addURI(authority,"path_card_codes_info",CARD_CODES_INFO);
        matcher.addURI(authority,"cash_only",CASH_ONLY);
        matcher.addURI(authority,"feature_toggle",FEATURE_TOGGLE);
        matcher.addURI(authority, "cheque_state", CHEQUE);
        matcher.addURI(authority, "cheque_debt_elements", CHEQUE_DEBT_ELEMENTS);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // The framework calls onCreate before any query, insert, update, delete or openFile, so
        // helper is set by the time those methods read it. Returning true reports that the
        // provider loaded.
        helper = new RaltenorHelper(getContext());
        return true;
    }

    /**
     * Maps a matched uri code to its table, adding an _id filter for the "/#" forms. Any code
     * without a case here throws UnsupportedOperationException. That includes NO_MATCH.
     */
    public final SelectionBuilder buildSelection(Uri uri, final int match) {
        // A fresh builder is made per call, so filters from one request never leak into another.
        final SelectionBuilder builder = new SelectionBuilder();
        switch (match) {
            case ACCOUNT: {
                return builder.table(RaltenorHelper.Table.ACCOUNT.getTableName());
            }
            // The id is read from the uri by the contract helper and bound as a "?" argument, not
            // pasted into the SQL. For "account/7" this gives table ACCOUNT with "_id=?" bound to
            // "7".
            case ACCOUNT_ID: {
                final String id = RaltenorContract.Account.getAccountId(uri);
                return builder.table(RaltenorHelper.Table.ACCOUNT.getTableName()).where(BaseColumns._ID + "=?", id);
            }
            case TRANSACTION: {
                return builder.table(RaltenorHelper.Table.TRANSACTION.getTableName());
            }
            case TRANSACTION_ID: {
                final String id = RaltenorContract.Transaction.getTransactionId(uri);
                return builder.table(RaltenorHelper.Table.TRANSACTION.getTableName()).where(BaseColumns._ID + "=?", id);
            }
            case CARD: {
                return builder.table(RaltenorHelper.Table.CARD.getTableName());
            }
            case CARD_ID: {
                final String id = RaltenorContract.Card.getCardId(uri);
                return builder.table(RaltenorHelper.Table.CARD.getTableName()).where(BaseColumns._ID + "=?", id);
            }
            case ARCHIVED_CARD: {
                return builder.table(RaltenorHelper.Table.ARCHIVED_CARD.getTableName());
            }
            // A fixed filter with no bound arguments. Any selection the caller passes is added to
            // it afterwards, in query.
            case DISPLAY_CARD: {
                return builder.table(RaltenorHelper.Table.CARD.getTableName()).where("is_display_card= true ");
            }
            case CURR: {
                return builder.table(RaltenorHelper.Table.CURR.getTableName());
            }
            case CURR_ID: {
                final String id = RaltenorContract.Curr.getCurrId(uri);
                return builder.table(RaltenorHelper.Table.CURR.getTableName()).where(BaseColumns._ID + "=?", id);
            }
            case PAY_PATTERN: {
                return builder.table(RaltenorHelper.Table.PAY_PATTERN.getTableName());
            }
            case PAY_PATTERN_ID: {
                final String id = RaltenorContract.PayPattern.getPayPatternId(uri);
                return builder.table(RaltenorHelper.Table.PAY_PATTERN.getTableName()).where(BaseColumns._ID + "=?", id);
            }
            case PAY_HISTORY: {
                return builder.table(RaltenorHelper.Table.PAY_HISTORY.getTableName());
            }
            case PAY_HISTORY_ID: {
                final String id = RaltenorContract.PayHistory.getPayHistoryId(uri);
                return builder.table(RaltenorHelper.Table.PAY_HISTORY.getTableName()).where(BaseColumns._ID + "=?", id);
            }
            case DEPTYPE: {
                return builder.table(RaltenorHelper.Table.DEP_TYPE.getTableName());
            }
            case DEPTYPE_ID: {
                final String id = RaltenorContract.DepType.getDepTypeId(uri);
                return builder.table(RaltenorHelper.Table.DEP_TYPE.getTableName()).where(BaseColumns._ID + "=?", id);
            }
            case SMS_HISTORY: {
                return builder.table(RaltenorHelper.Table.SMS_HISTORY.getTableName());
            }
            // Spells the column as a literal "_id" rather than BaseColumns._ID. Both name the same
            // column.
            case SMS_HISTORY_ID: {
                final String id = RaltenorContract.SmsHistory.getSmsHistoryId(uri);
                return builder.table(RaltenorHelper.Table.SMS_HISTORY.getTableName()).where("_id =? ", id);
            }
            case TICKET: {
                return builder.table(RaltenorHelper.Table.TICKET.getTableName());
            }
            case ADDITION_DATA: {
                return builder.table(RaltenorHelper.Table.ADDITION_DATA.getTableName());
            }
            case CARD_LIMITS: {
                return builder.table(RaltenorHelper.Table.CARD_LIMITS.getTableName());
            }
            case CARD_CODES_INFO: {
                return builder.table(RaltenorHelper.Table.CARD_CODES_INFO.getTableName());
            }
            case CASH_ONLY: {
                return builder.table(RaltenorHelper.Table.CASH_ONLY.getTableName());
            }
            case FEATURE_TOGGLE: {
                return builder.table(RaltenorHelper.Table.FEATURE_TOGGLE.getTableName());
            }
            case CHEQUE: {
                return builder.table(RaltenorHelper.Table.CHEQUE.getTableName());
            }
            case CHEQUE_DEBT_ELEMENTS: {
                return builder.table(RaltenorHelper.Table.CHEQUE_DEBT_ELEMENTS.getTableName());
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Build a simple {@link SelectionBuilder} to match the requested
     * {@link Uri}. Used by {@link #update} and {@link #delete}.
     */
    public final SelectionBuilder buildSelectionForUri(final Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        // Matches the uri itself, while buildSelection takes a code the caller has already
        // matched. The table mapping is the same in both, so a new uri code needs a case in each
        // switch.
        final int match = uriMatcher.match(uri);
        switch (match) {
            case ACCOUNT: {
                return builder.table(RaltenorHelper.Table.ACCOUNT.getTableName());
            }
            case ACCOUNT_ID: {
                final String id = RaltenorContract.Account.getAccountId(uri);
                return builder.table(RaltenorHelper.Table.ACCOUNT.getTableName()).where(BaseColumns._ID + "=?", id);
            }
            case TRANSACTION: {
                return builder.table(RaltenorHelper.Table.TRANSACTION.getTableName());
            }
            case TRANSACTION_ID: {
                final String id = RaltenorContract.Transaction.getTransactionId(uri);
                return builder.table(RaltenorHelper.Table.TRANSACTION.getTableName()).where(BaseColumns._ID + "=?", id);
            }
            case CARD: {
                return builder.table(RaltenorHelper.Table.CARD.getTableName());
            }
            case CARD_ID: {
                final String id = RaltenorContract.Card.getCardId(uri);
                return builder.table(RaltenorHelper.Table.CARD.getTableName()).where(BaseColumns._ID + "=?", id);
            }
            case ARCHIVED_CARD: {
                return builder.table(RaltenorHelper.Table.ARCHIVED_CARD.getTableName());
            }
            case DISPLAY_CARD: {
                return builder.table(RaltenorHelper.Table.CARD.getTableName()).where("is_display_card= true ");
            }
            case CURR: {
                return builder.table(RaltenorHelper.Table.CURR.getTableName());
            }
            case CURR_ID: {
                final String id = RaltenorContract.Curr.getCurrId(uri);
                return builder.table(RaltenorHelper.Table.CURR.getTableName()).where(BaseColumns._ID + "=?", id);
            }
            case PAY_PATTERN: {
                return builder.table(RaltenorHelper.Table.PAY_PATTERN.getTableName());
            }
            case PAY_PATTERN_ID: {
                final String id = RaltenorContract.PayPattern.getPayPatternId(uri);
                return builder.table(RaltenorHelper.Table.PAY_PATTERN.getTableName()).where(BaseColumns._ID + "=?", id);
            }
            case PAY_HISTORY: {
                return builder.table(RaltenorHelper.Table.PAY_HISTORY.getTableName());
            }
            case PAY_HISTORY_ID: {
                final String id = RaltenorContract.PayHistory.getPayHistoryId(uri);
                return builder.table(RaltenorHelper.Table.PAY_HISTORY.getTableName()).where(BaseColumns._ID + "=?", id);
            }
            case DEPTYPE: {
                return builder.table(RaltenorHelper.Table.DEP_TYPE.getTableName());
            }
            case DEPTYPE_ID: {
                final String id = RaltenorContract.DepType.getDepTypeId(uri);
                return builder.table(RaltenorHelper.Table.DEP_TYPE.getTableName()).where(BaseColumns._ID + "=?", id);
            }
            case SMS_HISTORY: {
                return builder.table(RaltenorHelper.Table.SMS_HISTORY.getTableName());
            }
            case SMS_HISTORY_ID: {
                final String id = RaltenorContract.SmsHistory.getSmsHistoryId(uri);
                return builder.table(RaltenorHelper.Table.SMS_HISTORY.getTableName()).where("_id =? ", id);
            }
            case TICKET: {
                return builder.table(RaltenorHelper.Table.TICKET.getTableName());
            }
            case ADDITION_DATA: {
                return builder.table(RaltenorHelper.Table.ADDITION_DATA.getTableName());
            }
            case CARD_LIMITS: {
                return builder.table(RaltenorHelper.Table.CARD_LIMITS.getTableName());
            }
            case CARD_CODES_INFO: {
                return builder.table(RaltenorHelper.Table.CARD_CODES_INFO.getTableName());
            }
            case CASH_ONLY: {
                return builder.table(RaltenorHelper.Table.CASH_ONLY.getTableName());
            }
            case FEATURE_TOGGLE: {
                return builder.table(RaltenorHelper.Table.FEATURE_TOGGLE.getTableName());
            }
            case CHEQUE: {
                return builder.table(RaltenorHelper.Table.CHEQUE.getTableName());
            }
            case CHEQUE_DEBT_ELEMENTS: {
                return builder.table(RaltenorHelper.Table.CHEQUE_DEBT_ELEMENTS.getTableName());
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @Override
    public String getType(final Uri uri) {
        final int match = uriMatcher.match(uri);
        switch (match) {
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        // Logs the full request, including selection arguments, at verbose level before anything
        // runs.
        Logger.v(TAG, "query(uri=" + uri + ", selection=" + selection + ", selectionArgs=" + Arrays.toString(selectionArgs)
                + ", proj=" + Arrays.toString(projection) + ")");
        // Queries open the readable database from the current helper, which delete may have
        // replaced since the last call.
        final SQLiteDatabase db = helper.getReadableDatabase();
        // A uri that fits no pattern gives NO_MATCH. buildSelection then throws
        // UnsupportedOperationException before any SQL runs.
        final SelectionBuilder builder = buildSelection(uri, uriMatcher.match(uri));
        // The caller's selection and arguments are added to the builder after the uri's own table
        // and _id filter. The cursor is returned open, and the caller must close it.
        return builder.where(selection, selectionArgs).query(db, projection, sortOrder);
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // Only uris without a trailing id are accepted here. An id-suffixed uri such as "card/3"
        // falls to the default branch.
        final int match = uriMatcher.match(uri);
        final SQLiteDatabase db = helper.getWritableDatabase();
        // Starts at 0 so the finally block has a value to log even when the default branch throws
        // before any insert.
        long id = 0;
        try {
            switch (match) {
                // db.insert returns the new row id, or -1 when the insert fails. The id is only
                // logged and is never appended to the returned uri.
                case TICKET: {
                    id = db.insert(RaltenorHelper.Table.TICKET.getTableName(), null, values);
                    // Ticket inserts return the contract's fixed content uri. Every other branch
                    // returns the uri it was given.
                    return RaltenorContract.Ticket.URI_CONTENT;
                }
                case ACCOUNT: {
                    id = db.insert(RaltenorHelper.Table.ACCOUNT.getTableName(), null, values);
                    return uri;
                }

                case TRANSACTION: {
                    id = db.insert(RaltenorHelper.Table.TRANSACTION.getTableName(), null, values);
                    return uri;
                }
                case CARD: {
                    id = db.insert(RaltenorHelper.Table.CARD.getTableName(), null, values);
                    return uri;
                }
                case ARCHIVED_CARD: {
                    id = db.insert(RaltenorHelper.Table.ARCHIVED_CARD.getTableName(), null, values);
                    return uri;
                }
                case CURR: {
                    id = db.insert(RaltenorHelper.Table.CURR.getTableName(), null, values);
                    return uri;
                }
                case PAY_PATTERN: {
                    id = db.insert(RaltenorHelper.Table.PAY_PATTERN.getTableName(), null, values);
                    return uri;
                }
                case PAY_HISTORY: {
                    id = db.insert(RaltenorHelper.Table.PAY_HISTORY.getTableName(), null, values);
                    return uri;
                }
                case DEPTYPE: {
                    id = db.insert(RaltenorHelper.Table.DEP_TYPE.getTableName(), null, values);
                    return uri;
                }
                // Unlike the other branches, insertOrThrow throws SQLException when the row cannot
                // be stored, instead of returning -1. The exception passes through the finally
                // block to the caller.
                case SMS_HISTORY: {
                    id = db.insertOrThrow(RaltenorHelper.Table.SMS_HISTORY.getTableName(), null, values);
                    return uri;
                }
                case ADDITION_DATA: {
                    id = db.insert(RaltenorHelper.Table.ADDITION_DATA.getTableName(), null, values);
                    return uri;
                }
                case CARD_LIMITS: {
                    id = db.insert(RaltenorHelper.Table.CARD_LIMITS.getTableName(), null, values);
                    return uri;
                }
                case CARD_CODES_INFO: {
                    id = db.insert(RaltenorHelper.Table.CARD_CODES_INFO.getTableName(), null, values);
                    return uri;
                }
                case CASH_ONLY: {
                    id = db.insert(RaltenorHelper.Table.CASH_ONLY.getTableName(), null, values);
                    return uri;
                }
                case FEATURE_TOGGLE: {
                    id = db.insert(RaltenorHelper.Table.FEATURE_TOGGLE.getTableName(), null, values);
                    return uri;
                }
                case CHEQUE: {
                    id = db.insert(RaltenorHelper.Table.CHEQUE.getTableName(), null, values);
                    return uri;
                }
                case CHEQUE_DEBT_ELEMENTS: {
                    id = db.insert(RaltenorHelper.Table.CHEQUE_DEBT_ELEMENTS.getTableName(), null, values);
                    return uri;
                }
                // Also reached by NO_MATCH and by DISPLAY_CARD, which has no insert case.
                default: {
                    throw new UnsupportedOperationException("Unknown uri: " + uri);
                }
            }
        } finally {
            // Runs on every exit path, including a return or an exception. It logs -1 for a failed
            // plain insert and 0 when no insert was attempted.
            Logger.i(TAG, "inserted row number is " + id);
        }
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        // values.toString() is called here, so values must not be null. A null values argument
        // fails before the database is opened.
        Logger.v(TAG, "update(uri=" + uri + ", selection=" + selection + ", selectionArgs=" + Arrays.toString(selectionArgs)
                + ", values=" + values.toString() + ")");
        final SQLiteDatabase db = helper.getWritableDatabase();
        // Unknown uris throw here, so no write happens for them.
        final SelectionBuilder builder = buildSelectionForUri(uri);
        // Returns the number of rows the builder's update changed. An id filter from the uri
        // limits this to at most one row.
        int count = builder.where(selection, selectionArgs).update(db, values);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        final String authority = uri.getAuthority();
        // At least two segments are required, since indexes 0 and 1 are read below. A uri with
        // fewer throws IndexOutOfBoundsException, and any segments after the second are ignored.
        final List<String> paths = uri.getPathSegments();
        final File base = new File(Environment.getExternalStorageDirectory(), "/" + authority);
        // getPathSegments returns decoded segments, so an encoded ".." arrives as ".." here. The
        // check below is what keeps dir under base and file under dir.
        final File dir = new File(base, paths.get(0));
        final File file = new File(dir, paths.get(1));
        boolean inside;
        try {
            // Both levels are checked. With a first segment of "..", dir resolves to the storage
            // root itself, which does not start with base plus a separator, so the call fails with
            // FileNotFoundException.
            inside = isInsideDirectory(base, dir) && isInsideDirectory(dir, file);
        } catch (IOException e) {
            inside = false;
        }
        if (!inside) {
            throw new FileNotFoundException("Invalid path: " + uri);
        }
        // Runs only after the path check has passed. Its result is ignored, so if the directory
        // cannot be made, the open below throws FileNotFoundException.
        dir.mkdirs();
        // The mode string is read as flags. "w" selects write-only, creates the file if it is
        // missing and truncates it unless "r" or "+" is also given. "r" adds read, so "rw" opens
        // for both. "+" adds append. A mode with none of these letters leaves accessmode at 0.
        int accessmode=0;
        if (mode.contains("w")){
            accessmode=ParcelFileDescriptor.MODE_WRITE_ONLY;
            if (!mode.contains("r") && !mode.contains("+")){
                accessmode|=ParcelFileDescriptor.MODE_TRUNCATE;
            }
            // Creation is attempted only in write modes. A failure is only logged, and
            // ParcelFileDescriptor.open then decides whether the open fails.
            if (!file.exists()){
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Logger.e(e);
                }
            }
        }
        if(mode.contains("r")){
            accessmode|=ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (mode.contains("+")){
            accessmode|=ParcelFileDescriptor.MODE_APPEND;
        }
        // Throws FileNotFoundException when the file cannot be opened with these flags, for
        // example a read-only mode on a file that does not exist.
        return ParcelFileDescriptor.open(file, accessmode);
    }

    /**
     * Both paths are made canonical first, so ".." segments and symbolic links are resolved before
     * comparing. The separator is appended so that a sibling sharing a prefix does not count as
     * inside: for base "/sd/ru.raltenor/a", the target "/sd/ru.raltenor/ab/x" fails but
     * "/sd/ru.raltenor/a/x" passes. A target equal to the base itself also fails.
     */
    private static boolean isInsideDirectory(final File base, final File target) throws IOException {
        final String basePath = base.getCanonicalPath();
        final String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // Only the uri is logged. The selection and its arguments are not.
        Logger.v(TAG, "delete(uri=" + uri + ")");
        SQLiteDatabase db = helper.getWritableDatabase();
        final SelectionBuilder builder = buildSelectionForUri(uri);
        // The count is taken before any ticket handling, so it reports the rows deleted even
        // though the database is closed right after.
        final int count = builder.where(selection, selectionArgs).delete(db);
        // Matched again here because buildSelectionForUri keeps its code to itself. Unknown uris
        // have already thrown by this point.
        final int uriType = uriMatcher.match(uri);

        // After clearing tickets the database is closed and the helper is recreated
        if (uriType==TICKET){
            try {
                // yieldIfContendedSafely briefly gives up the lock when another thread is waiting,
                // and returns whether it did. The loop sleeps 10 ms and repeats until no other
                // thread is waiting. Any exception, including an interrupt during sleep, is logged
                // and the close still happens.
                while (db.yieldIfContendedSafely()) {
                    Thread.sleep(10);
                }
            } catch (final Exception e) {
                Logger.e(e);
            } finally {
                // Closing here makes every earlier handle from this helper unusable. Code that
                // kept a database or cursor from before the delete will fail on its next use.
                db.close();
                db.releaseReference();
            }
            helper.close();
            // Later calls read the new helper from the field and so open a fresh database. Other
            // threads using the old helper at this moment are not coordinated with.
            helper = new RaltenorHelper(this.getContext());
        }

        // Returns the row count for every uri type, ticket or not.
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // The handle is fetched once before the loop. Operations applied through this provider
        // call back into insert, update, delete and query, which ask the helper for the same
        // database.
        SQLiteDatabase db = helper.getWritableDatabase();
        // While the transaction is open, a failing operation skips setTransactionSuccessful, so
        // endTransaction in the finally block rolls back every change made by the batch.
        db.beginTransaction();
        try {
            final int size = operations.size();
            ContentProviderResult[] results = new ContentProviderResult[size];
            for (int i = 0; i < size; i++) {
                // Operations run in list order. Each receives the results array filled so far and
                // its own index, so it can refer back to results from earlier operations.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // A ticket delete inside the batch closes this handle. The isOpen check avoids calling
            // transaction methods on a closed database.
            if (db.isOpen()) db.setTransactionSuccessful();
            return results;
        } finally {
            // Runs on success and on failure, ending the transaction opened above whenever the
            // handle is still open.
            if (db.isOpen()) db.endTransaction();
        }
    }
}
