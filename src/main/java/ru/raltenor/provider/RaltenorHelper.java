/*
 * Builds and resets the SQLite schema for the provider package. A SQLiteOpenHelper subclass issues
 * one CREATE TABLE statement per stored entity in onCreate, with each table name taken from the
 * nested Table enum. onUpgrade runs a DROP TABLE IF EXISTS for every enum constant and then calls
 * onCreate again, so any version change clears the data and rebuilds the schema. Many tables carry
 * a UNIQUE constraint with ON CONFLICT REPLACE, so an insert whose key already exists replaces the
 * old row instead of failing. The local, synced and error columns appear in the same form in most
 * tables.
 */
package ru.raltenor.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the schema definition; the database itself is opened lazily by SQLiteOpenHelper when
 * getReadableDatabase or getWritableDatabase is first called, and only then do onCreate or
 * onUpgrade run.
 */
public class RaltenorHelper extends SQLiteOpenHelper {

    /**
     * Evaluates to the class's simple name, "RaltenorHelper".
     */
    public static final String TAG = RaltenorHelper.class.getSimpleName();
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database. A stored
     * version lower than 65 triggers onUpgrade, which here drops and recreates every table. A
     * higher stored version goes to onDowngrade, which this class does not override. A brand-new
     * database is at version 0, so it gets onCreate instead.
     */
    public static final int DATABASE_VERSION = 65;

    /**
     * Passes null as the database name, which makes SQLiteOpenHelper open an in-memory database
     * that keeps nothing on disk, so its contents last only while the connection is open. The null
     * factory selects the default cursor factory.
     */
    public RaltenorHelper(Context context) {
        super(context, null, null, DATABASE_VERSION);
    }

    /**
     * Runs once per new database, inside the transaction that SQLiteOpenHelper opens around it, so
     * if any CREATE statement throws, none of the tables are kept. The statements share no foreign
     * keys, so their order does not matter. UNIQUE ... ON CONFLICT REPLACE deletes the clashing
     * row and inserts the new one. For example, inserting a second accounts row with number "A1"
     * removes the first "A1" row, and the new row gets a fresh AUTOINCREMENT _id. A composite key
     * such as (curr_from, curr_to) in curr keeps one row per pair, so RUB→USD and USD→RUB are
     * separate rows. Tables declared with no UNIQUE clause (transactions, cheque_debt_element,
     * deptype, sms_history, card_codes_info, cash_only, feature_toggle) gain a new row on each
     * insert. Columns such as local and synced are NOT NULL with no DEFAULT, so an insert that
     * omits them fails with a constraint error. Amounts, dates and most flags are stored as TEXT,
     * so SQL comparisons on them are string comparisons; for example, '10' sorts before '9'.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        /**
         *      Билет
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.TICKET.getTableName() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", ticket_only_one_id INTEGER NOT NULL" + // уникальное поле
                ", ticket TEXT" +
                ", ticket_timestamp TEXT" +
                ", session_timeout TEXT" +
                ", full_name TEXT" +
                ", pay_name TEXT" +
                ", inn TEXT" +
                ", news_сount TEXT" +
                ", accruals_сount TEXT" +
                ", next_doc_number INTEGER" +
                ", resident INTEGER" +
                ", login TEXT" +
                ", is_push_active TEXT" +
                ", push_target TEXT" +
                ", this_push_target TEXT" +
                ", force_push_subscribe INTEGER" +
                ", is_push_available INTEGER" +
                ", language_ru TEXT" +
                ", pin_change_needed_count INTEGER" +
                ", has_western_union_country TEXT" +
                ", session_expired_error INTEGER" +

            ",  UNIQUE (" + "ticket_only_one_id" + ") ON CONFLICT REPLACE)");
        /**
         *      addition_data
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.ADDITION_DATA.getTableName() + " (" +
                " key TEXT " +
                ", value TEXT " +
            ",  UNIQUE ( key ) ON CONFLICT REPLACE)");

        /**
         *      accounts
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.ACCOUNT.getTableName() + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", number TEXT NOT NULL" +
                ", currency TEXT NOT NULL" +
                ", type TEXT NOT NULL" +
                ", card TEXT" +
                ", expiration_date TEXT" +
                ", balance TEXT" +
                ", otb TEXT" +
                ", current_debt TEXT" +
                ", balance_date TEXT" +
                ", card_type TEXT" +
                ", card_subtype TEXT" +
                ", status TEXT" +
                ", credit_limit TEXT" +
                ", dostupno TEXT" +
                ", ostatok_na_schete TEXT" +
                ", zadoljennost TEXT" +
                ", zarezervirovano TEXT" +
                ", open_date TEXT" +
                ", curr_discnt_rate TEXT" +
                ", month_cont_debt TEXT" +
                ", is_acc_credit TEXT" +
                ", min_payment_amount TEXT" +
                ", min_payment_date TEXT" +
                ", classified INTEGER" +
                ", amnt_sum TEXT" +
                ", bill_date TEXT" +
                ", credit_rate TEXT" +
                ", credit_rate_next_month TEXT" +
                ", debt_tot TEXT" +
                ", is_debt_tot_calced TEXT" +
                ", is_grace_closed TEXT" +
                ", grace_date TEXT" +
                ", grace_rest TEXT" +
                ", is_grace_period_completed TEXT" +
                ", is_grace_period_ended TEXT" +
                ", hold_amount TEXT" +
                ", is_min_pay_deposited TEXT" +
                ", min_pay_lastpay TEXT" +
                ", min_pay_rest TEXT" +
                ", min_pay_sum TEXT" +
                ", is_month_open TEXT" +
                ", rep_date TEXT" +
                ", is_rep_success TEXT" +
                ", tbl_comm TEXT" +
                ", tbl_gosposhlina TEXT" +
                ", tbl_gosposhlina2 TEXT" +
                ", tbl_gosposhlina3 TEXT" +
                ", tbl_ost_ssud_discount TEXT" +
                ", tbl_ost_ssud_nodiscount TEXT" +
                ", tbl_percthis_sum TEXT" +
                ", tbl_rest_cred TEXT" +
                ", txt_grace_send TEXT" +
                ", available_sum TEXT" +
                ", available_to_date TEXT" +
                ", archived_cards_count INTEGER" +
                ", pin_change_needed_count INTEGER" +
                ", cashOnly TEXT" +
                ", local INTEGER NOT NULL" +
                ", synced INTEGER NOT NULL" +
                ", error INTEGER" +

            ",  UNIQUE (" + "number" + ") ON CONFLICT REPLACE)");

        /**
         *      CARD
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.CARD.getTableName() + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", account_number TEXT NOT NULL" + // Номер под которым привязанна карта

                ", acc_classified INTEGER" +

                ", card_id INTEGER NOT NULL" +
                ", card_num TEXT NOT NULL" +
                ", card_type TEXT" +
                ", pay_system TEXT" +
                ", date_expired TEXT" +
                ", embossed_name TEXT" +
                ", is_active TEXT" +
                ", virtual TEXT" +
                ", is_expired TEXT" +
                ", is_suppl TEXT" +
                ", photo TEXT" +
                ", status_code TEXT" +
                ", status_code_gen TEXT" +
                ", status_desc TEXT" +
                ", dep_name TEXT" +
                ", valid_from TEXT" +
                ", is_display_card TEXT" +
                ", pinChangeNeeded TEXT" +

                ", pinChangePossible TEXT" +

                ", pinChangeInProgress TEXT" +

                ", accAccountable TEXT" +

                ", local INTEGER NOT NULL" +
                ", synced INTEGER NOT NULL" +
                ", error INTEGER" +

                ",  UNIQUE (" + "card_id" + ") ON CONFLICT REPLACE)");


        /**
         *      Archived CARD
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.ARCHIVED_CARD.getTableName() + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", account_number TEXT NOT NULL" + // Номер под которым привязанна карта
                ", card_id INTEGER NOT NULL" +
                ", card_num TEXT NOT NULL" +
                ", card_type TEXT" +
                ", pay_system TEXT" +
                ", date_expired TEXT" +
                ", embossed_name TEXT" +
                ", is_active TEXT" +
                ", virtual TEXT" +
                ", is_expired TEXT" +
                ", is_suppl TEXT" +
                ", photo TEXT" +
                ", status_code TEXT" +
                ", status_code_gen TEXT" +
                ", status_desc TEXT" +
                ", dep_name TEXT" +
                ", valid_from TEXT" +
                ", is_display_card TEXT" +
                ", pinChangeNeeded TEXT" +

                ", pinChangePossible TEXT" +

                ", pinChangeInProgress TEXT" +

                ", accAccountable TEXT" +

                ", local INTEGER NOT NULL" +
                ", synced INTEGER NOT NULL" +
                ", error INTEGER" +

                ",  UNIQUE (" + "card_id" + ") ON CONFLICT REPLACE)");

        /**
         *      TRANSACTION
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.TRANSACTION.getTableName() + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", amount TEXT NOT NULL " +
                ", amount_cur TEXT " +
                ", atm_id TEXT " +
                ", src_type TEXT " +
                ", src_id TEXT " +
                ", bal_out TEXT " +
                ", card_num TEXT " +
                ", classified TEXT " +
                ", oper_type TEXT " +
                ", account_number TEXT " +
                ", debit_or_credit TEXT " +
                ", oper_date TEXT " +
                ", oper_comm TEXT " +
                ", oper_ref TEXT " +
                ", trans_date TEXT " +
                ", trans_amount TEXT " +
                ", trans_class TEXT " +
                ", trans_code TEXT " +
                ", trans_curr TEXT " +
                ", trans_details TEXT " +
                ", trans_name TEXT " +
                ", trans_type TEXT " +
                ", merchant_cat_desc TEXT " +
                ", merchant_cat_id TEXT " +
                ", merchant_city TEXT " +
                ", merchant_country TEXT " +
                ", details TEXT " +
                ", custom_oper_type TEXT " +

                ", resp TEXT " +

                ", resp_date TEXT " +
                ", resp_name TEXT " +
                ", local INTEGER NOT NULL " +
                ", synced INTEGER NOT NULL " +
                ", error INTEGER " +
                " ) ");

        /**
         *      CHEQUE
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.CHEQUE.getTableName() + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", acc_code TEXT" +
                ", client_label TEXT" +
                ", credit_limit TEXT" +
                ", credit_rate TEXT" +
                ", currency TEXT" +
                ", debt_sum TEXT" +
                ", debt_sum_has_beenc_alculated TEXT" +
                ", end_date TEXT" +
                ", grace_pay_conditiont_ext TEXT" +
                ", grace_period_end_date TEXT" +
                ", grace_period_start_date TEXT" +
                ", minimal_pay_calcdate TEXT" +
                ", minimal_pay_has_been_paid TEXT" +
                ", minimal_pay_max_date TEXT" +
                ", minimal_pay_sum TEXT" +
                ", paidin_sum TEXT" +
                ", start_date TEXT" +

                ",  UNIQUE (" + "acc_code" + ") ON CONFLICT REPLACE)");

        /**
         *      CHEQUE DEPT_ELEMENTS
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.CHEQUE_DEBT_ELEMENTS.getTableName() + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", acc_code TEXT" +
                ", charge_sum TEXT" +
                ", description TEXT" +
                ", end_sum TEXT" +
                ", repayment_sum TEXT" +
                ", start_sum TEXT" +
                "  )");

        /**
         *      CURRENCY
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.CURR.getTableName() + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", curr_from TEXT" +
                ", curr_to TEXT" +
                ", buy_rate TEXT" +
                ", sell_rate TEXT" +
                ", upper_curr TEXT" +
                ", lower_curr TEXT" +
                ", rate_time TEXT" +
                ", local INTEGER NOT NULL" +
                ", synced INTEGER NOT NULL" +
                ", error INTEGER" +

                ",  UNIQUE (" + "curr_from" + ", " + "curr_to" + ") ON CONFLICT REPLACE)");

        /**
         *      PAY_PATTER
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.PAY_PATTERN.getTableName() + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", type TEXT" +
                ", patternId INTEGER NOT NULL" +
                ", label TEXT" +
                ", patternStatus TEXT" +
                ", usages INTEGER NOT NULL" +
                ", lastUsage TEXT" +
                ", doc TEXT" +
                ", local INTEGER NOT NULL" +
                ", synced INTEGER NOT NULL" +
                ", error INTEGER" +

                ",  UNIQUE (" + "patternId" + ") ON CONFLICT REPLACE)");

        /**
         *      PAY_HISTORY
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.PAY_HISTORY.getTableName() + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", type TEXT" +
                ", datComplete TEXT" +
                ", docDatBnk TEXT" +
                ", docId INTEGER NOT NULL" +
                ", docStatusDesc TEXT" +
                ", docStatus TEXT" +
                ", docTypeDesc TEXT" + // Описание типа документа
                ", docType TEXT NOT NULL" + // Тип документа
                ", doc TEXT" +
                ", recId INTEGER" +
                ", srcId INTEGER NOT NULL" +
                ", srcType TEXT NOT NULL" +
                ", local INTEGER NOT NULL" +
                ", synced INTEGER NOT NULL" +
                ", error INTEGER" +

                ",  UNIQUE (" + "docType" + ", " + "srcId" + ") ON CONFLICT REPLACE)");

        /**
         *      DEP_TYPE - справочный тип вкладов
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.DEP_TYPE.getTableName() + " ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", credit INTEGER NOT NULL" +
                ", debit INTEGER NOT NULL" +
                ", fixed INTEGER NOT NULL" +
                ", multiCurrency INTEGER NOT NULL" +
                ", percentAtTheEnd INTEGER NOT NULL" +
                ", prolongational INTEGER NOT NULL" +
                ", currency TEXT NOT NULL" +
                ", period INTEGER NOT NULL" +
                ", rate TEXT NOT NULL" +
                ", startSum TEXT NOT NULL" +
                ", typeDesc TEXT" +
                ", typeId INTEGER NOT NULL" +
                ", local INTEGER NOT NULL" +
                ", synced INTEGER NOT NULL" +
                ", error INTEGER " +
                " ) ");

        /**
         *      SMS_HISTORY
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.SMS_HISTORY.getTableName() + " ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", id TEXT" +
                ", messageType INTEGER" +
                ", phone TEXT" +
                ", dateByStatus TEXT" +
                ", dateSend TEXT" +
                ", eventDescription TEXT" +
                ", eventId INTEGER" +
                ", category TEXT" +
                ", _order INTEGER" +
                ", status TEXT" +
                ", statusId INTEGER" +
                ", _text TEXT" +
                ", textRus TEXT" +
                ", groupId INTEGER" +
                ", dateSendDone TEXT" +
                ", srcId INTEGER" +
                ", srcType TEXT" +
                ", local INTEGER NOT NULL" +
                ", synced INTEGER NOT NULL" +
                ", error INTEGER " +
                " ) ");

        /**
         *      CARD_LIMITS
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.CARD_LIMITS.getTableName() + " ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", cardId INTEGER NOT NULL " +
                ", current TEXT " +
                ", cycleType TEXT " +
                ", limit_ TEXT " +
                ", limitId INTEGER " +
                ", limitTitle TEXT " +
                ", limitUnit TEXT " +
                ", limitType TEXT " +
                ", remain TEXT " +
                ", local INTEGER NOT NULL " +
                ", synced INTEGER NOT NULL " +
                ", error INTEGER " +

                ",  UNIQUE (" + "cardId" + " , " + "limitId" + ") ON CONFLICT REPLACE)");


        /**
         *      CARD_CODES_INFO -  справочная информация по кодам карт
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.CARD_CODES_INFO.getTableName() + " ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", bin TEXT " +
                ", lenght INTEGER " +
                ", local INTEGER NOT NULL " +
                ", synced INTEGER NOT NULL " +
                ", error INTEGER " +
                " ) ");


        /**
         *      CASH_ONLY
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.CASH_ONLY.getTableName() + " ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", acc TEXT " +
                ", inn TEXT " +
                ", kpp TEXT " +
                ", name TEXT " +
                " ) ");


        /**
         *      FEATURE_TOGGLE
         */

        sqLiteDatabase.execSQL("CREATE TABLE " + Table.FEATURE_TOGGLE.getTableName() + " ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", feature_deny TEXT " +
                ", feature_name TEXT " +
                ", is_feature_deny TEXT " +
                " ) ");

    }

    /**
     * Ignores both version arguments and always does a full rebuild, so upgrading from any older
     * version loses every stored row. It runs inside the same kind of transaction as onCreate, so
     * a failing statement rolls back the drops as well. The loop walks Table.values() rather than
     * a fixed list, so a table is removed only if its enum constant exists. A table created in
     * onCreate under a name that has no constant would survive the drop, and the later CREATE
     * TABLE would then fail.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {


        // Просто удаляем все таблицы
        for (Table table : Table.values()) {
            // IF EXISTS lets the loop pass over any constant whose table is not present without
            // raising an error. The name is joined in unquoted, so it must stay a plain SQL
            // identifier.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + table.getTableName());
        }
        // Создаем таблицы заново
        onCreate(sqLiteDatabase);

    }

    /**
     * Maps each constant to the SQL table name that both onCreate and onUpgrade splice into their
     * statements. Adding a table safely means adding a constant here and a matching CREATE TABLE
     * in onCreate, so that the upgrade loop also drops it. Declaration order is the order in which
     * onUpgrade issues its drops.
     */
    public enum Table {
        /**
         * The constant names and the SQL names can differ. For example, ACCOUNT maps to "accounts"
         * and CARD maps to "cards", so SQL text should always come from getTableName and not from
         * name().
         */
        TICKET("ticket"), ADDITION_DATA("addition_data"), ACCOUNT("accounts"),
        CARD("cards"), ARCHIVED_CARD("archived_cards"),
        /**
         * TRANSACTION maps to "transactions". Any SQL written by hand against this table must use
         * the plural name.
         */
        TRANSACTION("transactions"), CHEQUE("cheque"), FEATURE_TOGGLE("feature_toggle"),
        /**
         * BANK and the constants that follow up to TAXTYPES take part in the drop loop in
         * onUpgrade like every other constant.
         */
        CHEQUE_DEBT_ELEMENTS("cheque_debt_element"), CURR("curr"), BANK("bank"),
        CORRESPONDENTS_BANKS_ACCS("corespondents_banks_accs"),
        TAXBASES("taxbases"), TAXKBK("taxkbk"), TAXPERIODS("taxperiods"), TAXSTATUS("taxstatus"),
            /**
             * PAY_PATTERN and PAY_HISTORY map to "paypattern" and "payhistory", with no
             * underscore, unlike the constant names.
             */
            TAXTYPES("taxtypes"), PAY_PATTERN("paypattern"), PAY_HISTORY("payhistory"),
        DEP_TYPE("deptype"), SMS_HISTORY("sms_history"), CARD_LIMITS("card_limits"),
        /**
         * The last constant ends the list with a semicolon, which the enum syntax needs before its
         * field and methods.
         */
        CARD_CODES_INFO("card_codes_info"), CASH_ONLY("cash_only");

        /**
         * Set once by the constructor from each constant's argument. getTableName reads it, and
         * onCreate and onUpgrade reach it only through that getter.
         */
        public String tableName;

        /**
         * Enum constructors can only be called by the constant declarations above, so each
         * constant gets exactly one name at class initialisation.
         */
        private Table(String tableName) {
            this.tableName = tableName;
        }

        /**
         * Returns the SQL table name for the constant; for example, Table.CURR.getTableName()
         * yields "curr", which onCreate places after "CREATE TABLE ".
         */
        public String getTableName() {

            // Returns the stored value with no quoting or escaping, so callers build SQL by plain
            // string concatenation.
            return tableName;
        }
    }

}
