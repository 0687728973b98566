/*
 * Defines the content URIs, path names and column-name constants that callers use to address the
 * app's content provider under the authority ru.raltenor, plus small helpers that read and write
 * through ContentResolver. Each entity class pairs a URI, built from BASE_CONTENT_URI and a path
 * constant, with the column interfaces it implements, and several add builders that append an id
 * segment and parsers that read it back from segment 1. Ticket holds the session row: each of its
 * callback helpers wraps a query or batch update in a TicketAsync task that runs inline or through
 * TaskExecutor and then hands the result to a Callback. Two of those writes also send a local
 * broadcast afterwards. AdditionData is a key/value store over one path, and the remaining helpers
 * map currency, account and transaction codes to resource ids or display strings.
 */
package ru.raltenor.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.raltenor.R;
import ru.raltenor.io.resp.FeatureToggleItem;
import ru.raltenor.io.resp.PushStatusResponse;
import ru.raltenor.io.resp.pay.ClientInfo;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;

/**
 * Database or cache structure definition for {@link android.content.ContentProvider} access.
 */
public class RaltenorContract {
    /**
     * Authority shared by every URI built here and by each applyBatch call in Ticket. Batches go
     * to the provider registered under this exact string, and BASE_CONTENT_URI is derived from it,
     * so batch operations and their URIs always name the same authority.
     */
    public static final String CONTENT_AUTHORITY = "ru.raltenor";
    /**
     * Resolves to the fully qualified class name, ru.raltenor.provider.RaltenorContract, so moving
     * or renaming this class changes every broadcast action string built from it.
     */
    public static final String NAMESPACE = RaltenorContract.class.getName();

    public static final String PATH_ACCOUNT = "account";
    public static final String PATH_ADDITION_DATA = "addition_data";
    public static final String PATH_ARCHIVED_CARD = "archived_card";
    public static final String PATH_CARD = "card";
    public static final String PATH_CARD_CODES_INFO = "path_card_codes_info";
    public static final String PATH_CARD_LIMITS = "card_limits";
    public static final String PATH_CASH_ONLY = "cash_only";
    public static final String PATH_CHEQUE_DEBT_ELEMENTS_STATE = "cheque_debt_elements";
    public static final String PATH_CHEQUE_STATE = "cheque_state";
    public static final String PATH_CURR = "curr";
    public static final String PATH_DEPTYPE = "deptype";
    public static final String PATH_DISPLAY_CARD = "display_card";
    public static final String PATH_FEATURE_TOGGLE = "feature_toggle";
    public static final String PATH_PAY_HISTORY = "payhistory";
    public static final String PATH_PAY_PATTERN = "paypattern";
    public static final String PATH_SMS_HISTORY = "sms_history";
    public static final String PATH_TICKET = "ticket";
    public static final String PATH_TRANSACTION = "transaction";

    /**
     * Action strings for LocalBroadcastManager intents. updateLogin sends the first one, with the
     * new login under EXTRA_LOGIN, and markSessionExpired sends one of the other two depending on
     * its flag. With NAMESPACE prepended, the first becomes
     * ru.raltenor.provider.RaltenorContract.action_login_update.
     */
    public static String BROADCAST_ACTION_UPDATE_LOGIN = NAMESPACE + ".action_login_update";
    public static String BROADCAST_ACTION_SESSION_EXPIRED = NAMESPACE + ".action_session_expired";
    public static String BROADCAST_ACTION_ANOTHER_SESSION = NAMESPACE + ".action_another_session";
    /**
     * Extra key for the login string on the update-login broadcast; receivers must read it back
     * with this same key.
     */
    public static String EXTRA_LOGIN = "extra_login";

    /**
     * Root of every entity URI here. Entity classes append their path with buildUpon, so all
     * tables share one scheme and one authority.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Primary key column name, mixed into the entity classes that implement this interface next to
     * their own columns.
     */
    public interface BaseColumns {
        String ID = "_id";
    }

    public interface SyncColumns {
        String SYNCED = "synced";
        String ERROR = "error";
        String LOCAL = "local";
    }

    /**
     * Column names for account rows; the inline notes give the meaning of several transliterated
     * names. Most names are snake_case, but CASH_ONLY is not, so queries should always use the
     * constants.
     */
    public interface AccountColumns {
        String TYPE = "type";
        String NUMBER = "number";
        String CARD = "card";
        String CURRENCY = "currency";
        String BALANCE = "balance";
        String AVAILABLE_SUM = "available_sum";
        String STATUS = "status";

        String CLASSIFIED = "classified";
        String AMNT_SUM = "amnt_sum";
        String BALANCE_DATE = "balance_date";

        String ZAREZERVIROVANO = "zarezervirovano"; // заблокированная сумма
        String DOSTUPNO = "dostupno"; // доступная сумма

        String EXPIRTION_DATE = "expiration_date";  // Дата окончания срока эмиссии дополнительной карты

        String CREDIT_LIMIT = "credit_limit";
        String BILL_DATE = "bill_date";
        String MIN_PAY_SUM = "min_pay_sum";
        String REP_DATE = "rep_date";

        String AVAILABLE_TO_DATE = "available_to_date";

        String ZADOLJENNOST = "zadoljennost"; // задолженность
        String OSTATOK_NA_SCHETE = "ostatok_na_schete";
        String CREDIT_RATE = "credit_rate";
        String CREDIT_RATE_NEXT_MONTH = "credit_rate_next_month";

        String TBL_OST_SSUD_DISCOUNT = "tbl_ost_ssud_discount";
        String TBL_OST_SSUD_NODISCOUNT = "tbl_ost_ssud_nodiscount";
        String TBL_REST_CRED = "tbl_rest_cred";

        String TBL_COMM = "tbl_comm";
        String TBL_PERCTHIS_SUM = "tbl_percthis_sum";
        String TBL_GOSPOSHLINA = "tbl_gosposhlina";
        String TBL_GOSPOSHLINA2 = "tbl_gosposhlina2";
        String TBL_GOSPOSHLINA3 = "tbl_gosposhlina3";

        String CURRENT_DEBT = "current_debt"; // текущая задолженность Заимствованные средства; указывается
        // только в случае, если на счете есть задолженность

        String CARD_TYPE = "card_type";

        String CARD_SUBTYPE = "card_subtype";
        // кредитная или нет

        String HOLD_AMOUNT = "hold_amount";
        // Замороженные средства

        String MIN_PAYMENT_AMOUNT = "min_payment_amount";

        String MIN_PAYMENT_DATE = "min_payment_date";

        String IS_REP_SUCCESS = "is_rep_success";

        String OPEN_DATE = "open_date";

        String GRACE_DATE = "grace_date";

        String GRACE_REST = "grace_rest";

        String MIN_PAY_LASTPAY = "min_pay_lastpay";

        String MIN_PAY_REST = "min_pay_rest";

        String OTB = "otb"; // Фактический баланс (OTB) Предназначается для определения доступной суммы

        String DEBT_TOT = "debt_tot";

        String CASH_ONLY = "cashOnly"; // true/false

        String IS_GRACE_CLOSED = "is_grace_closed";

        String IS_MONTH_OPEN = "is_month_open";

        String IS_MIN_PAY_DEPOSITED = "is_min_pay_deposited";

        String TXT_GRACE_SEND = "txt_grace_send";

        String IS_GRACE_PERIOD_ENDED = "is_grace_period_ended";

        String IS_GRACE_PERIOD_COMPLETED = "is_grace_period_completed";

        String IS_ACC_CREDIT = "is_acc_credit";

        String IS_DEBT_TOT_CALCED = "is_debt_tot_calced";

        String CURR_DISCNT_RATE = "curr_discnt_rate";

        String ARCHIVED_CARDS_COUNT = "archived_cards_count";

        String PIN_CHANGE_NEEDED_COUNT = "pin_change_needed_count";

        String MONTH_CONTINUOUS_DEBT = "month_cont_debt";

    }

    /**
     * Account table contract: its URI and id helpers, the numeric account type codes with their
     * mapping to display labels, and an in-memory flag telling callers whether account data should
     * be refreshed.
     */
    public static class Account extends BaseEntity implements AccountColumns, SyncColumns, BaseColumns {
        /**
         * Type codes run from 0 to 6. getAccountTypeFullName maps each of them to a string
         * resource and sends any other value to the generic account_type_other label.
         */
        public static final int TYPE_CURRENT_INTERNET = 2;
        public static final int TYPE_DEPOSIT_INTERNET = 3;
        public static final int TYPE_CARD = 0;

        public static final int TYPE_SUPPLEMENT = 1;

        public static final int TYPE_CURRENT_OTHER = 4;
        public static final int TYPE_DEPOSIT_OTHER = 5;

        public static final int TYPE_AUTHCREDIT = 6;

        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ACCOUNT)
                .build();

        /**
         * Static, so the flag is shared by the whole process, lives only in memory and starts as
         * false on each launch. It is also public, so code can set it directly as well as through
         * setNeedUpdateAccount.
         */
        public static boolean needUpdate = false;

        public static Uri buildAccountUri(String sessionId) {
            return URI_CONTENT.buildUpon().appendPath(sessionId).build();
        }

        public static String getAccountId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static boolean needUpdateAccount() {
            return needUpdate;
        }

        public static void setNeedUpdateAccount(boolean need) {
            needUpdate = need;
        }

        /**
         * Returns a string resource id, not text. The accountable flag overrides type and subtype.
         * Otherwise the type picks the label, and for TYPE_CARD the subtype splits it further:
         * type 0 with subtype 0 gives the debit card label, subtype 1 the credit card label, and
         * any other subtype, say 2, the generic card label. An unknown type such as 9 falls
         * through to account_type_other.
         */
        public static int getAccountTypeFullName(int type, int subType, boolean accountable) {
            // Declared final without a value so the compiler checks that each path assigns it
            // exactly once. A new case that lacks an assignment, or that falls through into
            // another assignment, fails to compile.
            final int resourseID;
            if (accountable) resourseID = R.string.accountable_card;
            else
                switch (type) {
                    case Account.TYPE_CURRENT_INTERNET:
                        resourseID = R.string.account_type_current_internet;
                        break;
                    case Account.TYPE_DEPOSIT_INTERNET:
                        resourseID = R.string.account_type_deposit_internet;
                        break;
                    case Account.TYPE_CARD:
                        // The inner break only leaves this subtype switch. The break after it is
                        // what stops the outer switch from falling into the TYPE_SUPPLEMENT case.
                        switch (subType) {
                            case 0:
                                resourseID = R.string.account_type_debit_card;
                                break;
                            case 1:
                                resourseID = R.string.account_type_credit_card;
                                break;
                            default:
                                resourseID = R.string.account_type_card;
                                break;
                        }
                        break;
                    case Account.TYPE_SUPPLEMENT:
                        resourseID = R.string.account_type_suplement;
                        break;
                    case Account.TYPE_AUTHCREDIT:
                        resourseID = R.string.account_type_autocredit;
                        break;
                    case Account.TYPE_CURRENT_OTHER:
                        resourseID = R.string.account_type_current_other;
                        break;
                    case Account.TYPE_DEPOSIT_OTHER:
                        resourseID = R.string.account_type_deposit_other;
                        break;
                    default:
                        resourseID = R.string.account_type_other;
                }
            return resourseID;
        }

    }

    public interface DepTypeColumns {
        String TYPE_DESC = "typeDesc";
        String TYPE_ID = "typeId";
        String CURRENCY = "currency";
        String PERIOD = "period";
        String CREDIT = "credit";
        String DEBIT = "debit";
        String START_SUM = "startSum";
        String PROLONGATIONAL = "prolongational";
        String PERCENT_AT_THE_END = "percentAtTheEnd";
        String MULTI_CURRENCY = "multiCurrency";
        String FIXED = "fixed";
        String RATE = "rate";
    }

    public static class DepType extends BaseEntity implements DepTypeColumns, SyncColumns, BaseColumns {

        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DEPTYPE)
                .build();

        public static Uri buildDepTypesUri(String depTypesId) {
            return URI_CONTENT.buildUpon().appendPath(depTypesId).build();
        }

        public static String getDepTypeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Shared by Card and ArchivedCard, so both tables expose the same column names and differ only
     * in their URI path.
     */
    public interface CardColumns {
        String DATE_EXPIRED = "date_expired";
        String PAY_SYSTEM = "pay_system";
        String CARD_NUM = "card_num";
        String CARD_TYPE = "card_type";
        String EMBOSSED_NAME = "embossed_name";
        String IS_SUPPL = "is_suppl"; // дополнительная ли карта
        String ACCOUNT_NUMBER = "account_number";
        String CARD_ID = "card_id";
        String STATUS_DESC = "status_desc";
        String STATUS_CODE = "status_code";

        String STATUS_CODE_GEN = "status_code_gen";
        /**
         * This name and the PIN fields below are camelCase while most neighbours use snake_case.
         * Refer to the constants rather than retyping column names.
         */
        String ACCOUNT_ACCOUNTABLE = "accAccountable";
        String ACC_CLASSIFIED = "acc_classified";
        String IS_ACTIVE = "is_active";
        String IS_EXPIRED = "is_expired";
        String IS_DISPLAY_CARD = "is_display_card";
        String VALID_FROM = "valid_from";
        String CARD_VIRTUAL = "virtual";

        // поля истории параметров ПИН карты
        String PIN_CHANGE_NEEDED = "pinChangeNeeded";
        String PIN_CHANGE_POSSIBLE = "pinChangePossible";
        String PIN_CHANGE_IN_PROGRESS = "pinChangeInProgress";


        String DEP_NAME = "dep_name";

        String PHOTO = "photo";

    }

    public interface CardCodesInfoColumns {
        String LENGTH = "lenght";
        String BIN = "bin";
    }

    public interface CardLimitsColumns {
        String LIMIT_ID = "limitId";
        String LIMIT_TITLE = "limitTitle";
        String LIMIT_TYPE = "limitType";
        String CYCLE_TYPE = "cycleType";
        String LIMIT = "limit_";
        String CURRENT = "current";
        String REMAIN = "remain";
        String LIMIT_UNIT = "limitUnit";
        String CARD_ID = "cardId";
    }

    public interface TransactionColumns {
        String OPER_COMM = "oper_comm";
        String TRANS_DETAILS = "trans_details";
        String TRANS_AMOUNT = "trans_amount";
        String AMOUNT = "amount";
        String AMOUNT_CUR = "amount_cur";
        String TRANS_CURR = "trans_curr";
        String ACCOUNT_NUMBER = "account_number";
        String CARD_NUM = "card_num";
        String OPER_DATE = "oper_date";
        String TRANS_CLASS = "trans_class";
        String RESP_DATE = "resp_date";
        String OPER_REF = "oper_ref";
        String TRANS_DATE = "trans_date";
        String CLASSIFIED = "classified";
        String SRC_ID = "src_id";
        String SRC_TYPE = "src_type";
        String DEBIT_OR_CREDIT = "debit_or_credit";
        String OPER_TYPE = "oper_type";
        String CREDIT = "2";
        String DEBIT = "1";

        //детальная информация (merchant id)
        String DETAILS = "details";

        String TRANS_CODE = "trans_code";
        String TRANS_TYPE = "trans_type";
        String TRANS_NAME = "trans_name";

        // название/тип выписки по карте (покупка, снятие п.с и т.д.)
        String RESP_NAME = "resp_name";

        // название точки
        String MERCHANT_CAT_DESC = "merchant_cat_desc";

        // идентификатор точки
        String MERCHANT_CAT_ID = "merchant_cat_id";

        String BAL_OUT = "bal_out";

        String MERCHANT_CITY = "merchant_city";
        String MERCHANT_COUNTRY = "merchant_country";

        String ATM_ID = "atm_id";

        String RESP = "resp";

        String CUSTOM_OPER_TYPE = "custom_oper_type";
    }

    public interface ChequeDebtElementsColumns {
        String ACC_CODE = "acc_code";
        String START_SUM = "start_sum";
        String END_SUM = "end_sum";
        String CHARGE_SUM = "charge_sum";
        String DESCRIPTION = "description";
        String REPAYMENT_SUM = "repayment_sum";
    }

    public interface ChequeStateColumns {
        String ACC_CODE = "acc_code";
        String START_DATE = "start_date";
        String END_DATE = "end_date";
        String CLIENT_LABEL = "client_label";
        String CREDIT_LIMIT = "credit_limit";
        String CREDIT_RATE = "credit_rate";
        String CURRENCY = "currency";
        String DEBT_SUM = "debt_sum";
        String PAID_IN_SUM = "paidin_sum";
        String MINIMAL_PAY_SUM = "minimal_pay_sum";
        String MINIMAL_PAY_HAS_BEEN_PAID = "minimal_pay_has_been_paid";
        String MINIMAL_PAY_MAX_DATE = "minimal_pay_max_date";
        String MINIMAL_PAY_CALC_DATE = "minimal_pay_calcdate";
        String GRACE_PAY_CONDITION_TEXT = "grace_pay_conditiont_ext";
        String GRACE_PERIOD_START_DATE = "grace_period_start_date";
        String GRACE_PERIOD_END_DATE = "grace_period_end_date";
        String DEBT_SUM_HAS_BEEN_CALCULATED = "debt_sum_has_beenc_alculated";

    }

    public interface CurrColumns {
        String UPPER_CURR = "upper_curr";
        String LOWER_CURR = "lower_curr";
        String CURR_FROM = "curr_from";
        String CURR_TO = "curr_to";
        String BUY_RATE = "buy_rate";
        String SELL_RATE = "sell_rate";
        String RATE_TIME = "rate_time";
    }

    public interface BankColumns {
        String BIC = "bic";
        String VKEY = "vkey";
        String NAME = "name";
        String CITY = "city";
        String ADDRESS = "address";
        String PHONE = "phone";
        String PAY_BANK_NAME = "pay_bank_name";
        String PAY_CORR_ACC = "pay_corr_acc";
    }

    public interface CorespondentAccColumns {
        String CORESPONDENT_ACC = "corespondent_acc";
        String BIC = "bic";
        String CONTROL_CORESPONDENT_ACC = "control_corespondent_acc";

    }

    public interface TaxBasesColumns {
        String DESC = "description";
        String DESC_LC = "description_lc";
        String CODE = "code";
    }

    public interface TaxKbkColumns {
        String DESC = "description";
        String DESC_LC = "description_lc";
        String CODE = "code";

    }

    public interface TaxPeriodsColumns {
        String DESC = "description";
        String DESC_LC = "description_lc";
        String CODE = "code";
    }

    public interface TaxStatusColumns {
        String DESC = "description";
        String DESC_LC = "description_lc";
        String CODE = "code";
    }

    public interface TaxTypesColumns {
        String DESC = "description";
        String DESC_LC = "description_lc";
        String CODE = "code";
    }

    public interface SmsHistoryColumns {
        /**
         * The column is "id", which differs from the "_id" that SmsHistory also inherits through
         * BaseColumns. SMS_ID and ID therefore name two separate columns.
         */
        String SMS_ID = "id";
        String STATUS_ID = "statusId";
        String STATUS = "status";
        String GROUP_ID = "groupId";
        String EVENT_ID = "eventId";
        String EVENT_DESCRIPTION = "eventDescription";
        String DATE_SEND = "dateSend";
        String PHONE = "phone";
        String MESSAGE_TYPE = "messageType";
        String SRC_TYPE = "srcType";
        String SRC_ID = "srcId";
        String CATEGORY = "category";
        String TEXT = "_text"; //underscore add to prevent this name from overlapping field name
        String ORDER = "_order"; //underscore add to prevent this name from overlapping field name
        String DATE_SEND_DONE = "dateSendDone";
        String TEXT_RUS = "textRus";
        String DATE_BY_STATUS = "dateByStatus";
    }

    public interface RegularPaymentFeatureToggleColumns {
        String FEATURE_CAT_STATUS = "feature_cat_status";
        String FEATURE_CAT_REASON = "feature_cat_reason";
        String FEATURE_CAT_ID = "feature_cat_id";
    }

    public interface FeatureToggleColumns {
        String FEATURE_NAME = "feature_name";
        String IS_FEATURE_DENY = "is_feature_deny";
        String FEATURE_DENY = "feature_deny";
    }

    /**
     * Feature toggle contract: a URI plus a cached field mapping used to turn cursor rows into
     * FeatureToggleItem objects.
     */
    public static class FeatureToggle extends BaseEntity implements FeatureToggleColumns, BaseColumns {

        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FEATURE_TOGGLE)
                .build();


        /**
         * Lazily filled cache of the FeatureToggleItem field mapping. Once set, it is reused for
         * every later cursor, so it reflects the column layout of the first cursor passed to the
         * getter.
         */
        public static List<ParserUtils.FieldsFromClass> featureToggleFields;

        /**
         * Always maps FeatureToggleItem, whatever dtoClazz is passed. The first call stores the
         * list in featureToggleFields; every later call returns that same list without inspecting
         * the new cursor.
         */
        public static List<ParserUtils.FieldsFromClass> getFieldsFeatureToggleResponse(Cursor cursor, Class<?> dtoClazz) {
            if (featureToggleFields == null) {
                featureToggleFields = ParserUtils.getFieldsFromClass(cursor, FeatureToggleItem.class);
            }
            return featureToggleFields;

        }

    }


    public interface AdditionalDataColumns {
        String KEY = "key";
        String VALUE = "value";

    }

    /**
     * Columns of the session row that Ticket reads and writes. Several of them hold flags or
     * counts, and the writers below store these in different text or numeric forms.
     */
    public interface TicketColumns {
        String TIMESTAMP = "ticket_timestamp";
        String SESSION_TIMEOUT = "session_timeout";
        String TICKET = "ticket";
        String INN = "inn";
        String PAY_NAME = "pay_name";
        String IS_PUSH_ACTIVE = "is_push_active";
        String IS_PUSH_AVAILABLE = "is_push_available";
        /**
         * The literal contains a Unicode escape, as does ACCRUALS_COUNT below, so code should
         * refer to the constant and never retype the name by hand.
         */
        String NEWS_COUNT = "news_\u0441ount";
        String FORCE_PUSH_SUBSCRIBE = "force_push_subscribe";
        String LANGUAGE_RU = "language_ru";
        String PUSH_TARGET = "push_target";
        String THIS_PUSH_TARGET = "this_push_target";

        String RESIDENT = "resident";
        String HAS_WESTERN_UNION_COUNTRY = "has_western_union_country";
        String SESSION_EXPIRED_ERROR = "session_expired_error";

        String TICKET_ONLY_ONE_ID = "ticket_only_one_id";
        String ACCRUALS_COUNT = "accruals_\u0441ount";
        String FULL_NAME = "full_name";

        String NEXT_DOC_NUMBER = "next_doc_number";

        String LOGIN = "login";

        String PIN_CHANGE_NEEDED_COUNT = "pin_change_needed_count";

    }

    /**
     * Wraps the stored session row. Every helper queries or updates Ticket.URI_CONTENT with no
     * selection, so reads use whichever row the provider returns first, while updates and the
     * delete apply to whatever rows the provider matches for that bare URI.
     */
    public static class Ticket extends BaseEntity implements BaseColumns, TicketColumns {

        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TICKET)
                .build();

        public static final int THE_ONLY_ONE_ID = 1;
        /**
         * 15 × 60 = 900 seconds. The millisecond constant below multiplies this by 1000 to get
         * 900000, working in long arithmetic throughout.
         */
        public static final long INTERVAL_15_MINUTES_S = 15L * 60L;
        public static final long INTERVAL_15_MINUTES_MS = INTERVAL_15_MINUTES_S * 1000L;

        /**
         * Lazily built field lists for LoginResponse and ClientInfo. They are static and shared by
         * every caller, filled from whichever cursor reaches the loaders first, and reused for all
         * later cursors.
         */
        public static List<ParserUtils.FieldsFromClass> loginResponseFields;
        public static List<ParserUtils.FieldsFromClass> clientInfoFields;

        /**
         * Builds the ClientInfo mapping once and caches it. dtoClazz is not consulted, so passing
         * any other class still returns the ClientInfo list.
         */
        public static List<ParserUtils.FieldsFromClass> loadClientInfoFields(Cursor cursor, Class<?> dtoClazz) {
            if (clientInfoFields == null) {
                clientInfoFields = ParserUtils.getFieldsFromClass(cursor, ClientInfo.class);
            }
            return clientInfoFields;
        }

        /**
         * Raw-typed entry point to loadClientInfoFields. getClientInfo uses it and passes the
         * result straight to ParserUtils.mapCursorByFieldsList.
         */
        public static List getClientInfoFields(Cursor cursor, Class dtoClazz) {
            return loadClientInfoFields(cursor, dtoClazz);
        }

        /**
         * Receives a task's result together with the task's context. It runs on whichever thread
         * ran the task: the caller's own thread when TicketAsync runs inline, or the thread
         * TaskExecutor supplies otherwise. Any UI work must therefore be posted by the
         * implementation.
         */
        public interface Callback<T> {
            void callbackInBackground(Context context, T resultBack);
        }

        /**
         * Same lazy caching as loadClientInfoFields, but for LoginResponse. The class argument is
         * ignored and the first cursor's layout is kept.
         */
        public static List<ParserUtils.FieldsFromClass> getFieldsLoginResponse(Cursor cursor, Class<?> dtoClazz) {
            if (loginResponseFields == null) {
                loginResponseFields = ParserUtils.getFieldsFromClass(cursor, LoginResponse.class);
            }
            return loginResponseFields;
        }

        /**
         * Собирает LoginResponse (вместе с ClientInfo) из сохранённого тикета.
         */
        public static LoginResponse getLoginResponse(Context context) {
            // Runs synchronously on the calling thread, unlike the callback helpers below, so a
            // caller on the main thread blocks on the provider query. getTicket wraps this method
            // in a task.
            Cursor cursorTicket = null;
            try {
                cursorTicket = context.getContentResolver().query(Ticket.URI_CONTENT, null, null, null, null);
                // With a null cursor or no row, the method returns an empty LoginResponse rather
                // than null, so callers can read fields without a null check.
                if (cursorTicket != null && cursorTicket.moveToFirst()) {
                    LoginResponse loginResponse = ParserUtils.mapCursorByFieldsList(cursorTicket, LoginResponse.class, getFieldsLoginResponse(cursorTicket, LoginResponse.class));

                    // Both objects are mapped from the same first row, so one ticket row holds the
                    // login response fields and the client info fields side by side. clientInfo is
                    // assigned after the first mapping and replaces whatever that mapping left in
                    // the field.
                    loginResponse.clientInfo = ParserUtils.mapCursorByFieldsList(cursorTicket, ClientInfo.class,
                            loadClientInfoFields(cursorTicket, ClientInfo.class));

                    return loginResponse;
                }
                return new LoginResponse();

            } finally {
                // The cursor is closed in finally, so it is released on both return paths and when
                // mapping throws.
                if (cursorTicket != null) {
                    cursorTicket.close();
                }
            }
        }


        /**
         * Shorthand that passes background false. execute still moves the work to TaskExecutor
         * when called on the main thread; otherwise it runs on the caller's thread.
         */
        public static final void getTicket(Context context, Callback<LoginResponse> callback) {
            getTicket(context, callback, false);
        }


        /**
         * Base for the Ticket helpers. A subclass supplies doInBackgroundHelper, and run feeds
         * that method's result straight to the callback. Each instance carries one context and one
         * callback for a single run.
         */
        public static abstract class TicketAsync<T> implements TaskExecutor.TaskRunnable {
            public static final String TAG = TicketAsync.class.getSimpleName();
            public Callback<T> callback;
            public Context context;

            public TicketAsync(Context context, Callback<T> callback) {
                this.callback = callback;
                this.context = context;
            }

            /**
             * Decides where run executes. The inline path passes the context as params[0], and
             * every doInBackgroundHelper in this class casts params[0] to Context, so the
             * TaskExecutor path must supply the context first as well.
             */
            public void execute(final boolean background) {
                // off the main thread and not forced to background: run right here
                boolean execute_in_background_thread = background || Looper.getMainLooper() == Looper.myLooper();
                if (execute_in_background_thread) {
                    Logger.d(TAG, "Execute ticket[" + this + "] in background thread");
                    // With background set to true, the task is handed off even from a worker
                    // thread, and execute returns before the helper or the callback has run.
                    TaskExecutor.execute(this, context);
                } else {
                    Logger.d(TAG, "Execute ticket[" + this + "] in current thread");
                    // Inline run: the helper and the callback both finish before execute returns.
                    run(context);
                }
            }

            @Override
            public void run(Object... params) {
                // The helper's result is kept as Object and reaches the callback with no
                // intermediate handling, so a helper's return value is exactly what the callback
                // sees, including null.
                Object doInBackgroundResult = doInBackgroundHelper(params);
                callbackInBackground(doInBackgroundResult);
            }

            public void callbackInBackground(Object doInBackgroundResult) {
                // A null callback skips delivery; updatePushStatusAsync and updateLanguageRuAsync
                // pass one deliberately. A null context also skips delivery. In both cases the
                // helper's provider work has already happened.
                if (callback != null && context != null) {
                    // The cast to T is unchecked, so nothing at this point checks that the
                    // helper's result matches the callback's declared type.
                    callback.callbackInBackground(context, (T) doInBackgroundResult);
                }
            }

            /**
             * Implementations read the Context from params[0], run one provider query or batch,
             * and return the value for the callback, which is null for the Void tasks.
             */
            public abstract Object doInBackgroundHelper(Object... params);
        }

        /**
         * Anonymous TicketAsync whose helper just calls getLoginResponse, so the callback receives
         * an empty LoginResponse when no ticket row exists.
         */
        public static final void getTicket(Context context, Callback<LoginResponse> callback, boolean background) {
            new TicketAsync<LoginResponse>(context, callback) {

                @Override
                public Object doInBackgroundHelper(Object... params) {
                    Context context = (Context) params[0];
                    return getLoginResponse(context);
                }
            }.execute(background);
        }

        public static final void getTicketFullName(Context context, Callback<String> callback) {
            getTicketFullName(context, callback, false);
        }

        /**
         * Reads only FULL_NAME from the first ticket row. The callback gets null when the cursor
         * is null or has no row; otherwise it gets whatever ParserUtils.getColumnStr returns for
         * that column.
         */
        public static final void getTicketFullName(Context context, Callback<String> callback, boolean background) {
            new TicketAsync<String>(context, callback) {

                @Override
                public Object doInBackgroundHelper(Object... params) {
                    Context context = (Context) params[0];
                    String fullName = null;
                    Cursor cursorTicket = null;
                    try {
                        cursorTicket = context.getContentResolver().query(Ticket.URI_CONTENT, null, null, null, null);
                        if (cursorTicket != null && cursorTicket.moveToFirst()) {
                            fullName = ParserUtils.getColumnStr(cursorTicket, TicketColumns.FULL_NAME);
                        }
                        return fullName;

                    } finally {
                        if (cursorTicket != null) {
                            cursorTicket.close();
                        }
                    }
                }
            }.execute(background);
        }

        public static final void getAccrualsCount(Context context, Callback<String> callback) {
            getAccrualsCount(context, callback, false);
        }

        /**
         * Hands the callback the stored count as a raw string, so callers parse it themselves.
         * Null means the cursor was null or had no ticket row.
         */
        public static final void getAccrualsCount(Context context, Callback<String> callback, boolean background) {
            new TicketAsync<String>(context, callback) {

                @Override
                public Object doInBackgroundHelper(Object... params) {
                    Context context = (Context) params[0];
                    String accruals_count = null;
                    Cursor cursorTicket = null;
                    try {
                        cursorTicket = context.getContentResolver().query(Ticket.URI_CONTENT, null, null, null, null);
                        if (cursorTicket != null && cursorTicket.moveToFirst()) {
                            accruals_count = ParserUtils.getColumnStr(cursorTicket, TicketColumns.ACCRUALS_COUNT);
                        }
                        return accruals_count;

                    } finally {
                        if (cursorTicket != null) {
                            cursorTicket.close();
                        }
                    }
                }
            }.execute(background);
        }

        public static final void getClientInfo(Context context, Callback<ClientInfo> callback) {
            getClientInfo(context, callback, false);
        }

        /**
         * Maps the first ticket row into a ClientInfo using the cached field list. With no row,
         * the callback gets a fresh ClientInfo rather than null.
         */
        public static final void getClientInfo(Context context, Callback<ClientInfo> callback, boolean background) {
            new TicketAsync<ClientInfo>(context, callback) {

                @Override
                public Object doInBackgroundHelper(Object... params) {
                    Context context = (Context) params[0];
                    Cursor cursorTicket = null;
                    try {
                        cursorTicket = context.getContentResolver().query(Ticket.URI_CONTENT, null, null, null, null);
                        if (cursorTicket != null && cursorTicket.moveToFirst()) {
                            return (ClientInfo) ParserUtils.mapCursorByFieldsList(cursorTicket, ClientInfo.class,
                                    getClientInfoFields(cursorTicket, ClientInfo.class));
                        }
                        return new ClientInfo();

                    } finally {
                        if (cursorTicket != null) {
                            cursorTicket.close();
                        }
                    }
                }
            }.execute(background);
        }

        public static final void getTicketINN(Context context, Callback<String> callback) {
            getTicketINN(context, callback, false);
        }

        /**
         * Same read pattern as getTicketFullName, for the INN column. Null reaches the callback
         * when there is no row.
         */
        public static final void getTicketINN(Context context, Callback<String> callback, boolean background) {
            new TicketAsync<String>(context, callback) {

                @Override
                public Object doInBackgroundHelper(Object... params) {
                    Context context = (Context) params[0];
                    String inn = null;
                    Cursor cursorTicket = null;
                    try {
                        cursorTicket = context.getContentResolver().query(Ticket.URI_CONTENT, null, null, null, null);
                        if (cursorTicket != null && cursorTicket.moveToFirst()) {
                            inn = ParserUtils.getColumnStr(cursorTicket, TicketColumns.INN);
                        }
                        return inn;

                    } finally {
                        if (cursorTicket != null) {
                            cursorTicket.close();
                        }
                    }
                }
            }.execute(background);
        }

        public static final void getTicketNewsCount(Context context, Callback<String> callback) {
            getTicketNewsCount(context, callback, false);
        }

        /**
         * Same read pattern for NEWS_COUNT, returned as a string. The update methods below store
         * this column as an int.
         */
        public static final void getTicketNewsCount(Context context, Callback<String> callback, boolean background) {
            new TicketAsync<String>(context, callback) {

                @Override
                public Object doInBackgroundHelper(Object... params) {
                    Context context = (Context) params[0];
                    String newsCount = null;
                    Cursor cursorTicket = null;
                    try {
                        cursorTicket = context.getContentResolver().query(Ticket.URI_CONTENT, null, null, null, null);
                        if (cursorTicket != null && cursorTicket.moveToFirst()) {
                            newsCount = ParserUtils.getColumnStr(cursorTicket, TicketColumns.NEWS_COUNT);
                        }
                        return newsCount;

                    } finally {
                        if (cursorTicket != null) {
                            cursorTicket.close();
                        }
                    }
                }
            }.execute(background);
        }

        public static final void updateNewsCountMarkedRead(Context context, int newsMarkedReadCount, Callback<Void> callback) {
            updateNewsCountMarkedRead(context, newsMarkedReadCount, callback, false);
        }

        /**
         * Reads NEWS_COUNT, subtracts newsMarkedReadCount, clamps the result at zero and writes it
         * back as an int in a one-operation batch. The callback, if any, receives null.
         */
        public static final void updateNewsCountMarkedRead(Context context, int newsMarkedReadCount, Callback<Void> callback, boolean background) {
            new TicketAsync<Void>(context, callback) {

                @Override
                public Object doInBackgroundHelper(Object... params) {
                    Context context = (Context) params[0];
                    int newNewsCount = 0;//default
                    Cursor cursorTicket = null;
                    String newsCountStr;
                    try {
                        cursorTicket = context.getContentResolver().query(Ticket.URI_CONTENT, null, null, null, null);
                        if (cursorTicket != null) cursorTicket.moveToFirst();
                        newsCountStr = ParserUtils.getColumnStr(cursorTicket, TicketColumns.NEWS_COUNT);
                    } finally {
                        if (cursorTicket != null) {
                            cursorTicket.close();
                        }
                    }

                    // Example: a stored "5" with newsMarkedReadCount 3 gives 2. With 7 it gives
                    // -2, which the next lines clamp to 0. An empty or non-numeric string such as
                    // "abc" counts as 0 (after logging for the non-numeric case), so the stored
                    // result becomes 0.
                    int oldNewsCount = 0;
                    if (newsCountStr != null && newsCountStr.length() > 0) {
                        try {
                            oldNewsCount = Integer.parseInt(newsCountStr);
                        } catch (NumberFormatException e) {
                            Logger.e(e);
                        }
                    }
                    newNewsCount = oldNewsCount - newsMarkedReadCount;
                    if (newNewsCount < 0) newNewsCount = 0;

                    // Failures in applyBatch are only logged, so the callback runs either way and
                    // cannot tell whether the write happened.
                    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newUpdate(Ticket.URI_CONTENT);
                    builder.withValue(TicketColumns.NEWS_COUNT, newNewsCount);
                    batch.add(builder.build());

                    try {
                        ContentResolver resolver = context.getContentResolver();
                        resolver.applyBatch(CONTENT_AUTHORITY, batch);
                    } catch (RemoteException e) {
                        Logger.e(e);
                    } catch (OperationApplicationException e) {
                        Logger.e(e);
                    }
                    return null;
                }
            }.execute(background);
        }


        public static final void updateLogin(Context context, final String login, Callback<Void> callback) {
            updateLogin(context, login, callback, false);
        }

        /**
         * Writes the login into the ticket row. Only if applyBatch returns without throwing does
         * it broadcast BROADCAST_ACTION_UPDATE_LOGIN, carrying the login under EXTRA_LOGIN, to
         * receivers registered with LocalBroadcastManager.
         */
        public static final void updateLogin(Context context, final String login, Callback<Void> callback, boolean background) {
            new TicketAsync<Void>(context, callback) {

                @Override
                public Object doInBackgroundHelper(Object... params) {
                    Context context = (Context) params[0];
                    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newUpdate((Ticket.URI_CONTENT));

                    builder.withValue(TicketColumns.LOGIN, login);

                    batch.add(builder.build());
                    try {
                        ContentResolver resolver = context.getContentResolver();
                        resolver.applyBatch(CONTENT_AUTHORITY, batch);
                        // Kept after applyBatch inside the try block, so a failed write skips the
                        // broadcast and listeners never hear of a login that was not stored.
                        Intent intent = new Intent(BROADCAST_ACTION_UPDATE_LOGIN);
                        intent.putExtra(EXTRA_LOGIN, login);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } catch (RemoteException e) {
                        Logger.e(e);
                    } catch (OperationApplicationException e) {
                        Logger.e(e);
                    }
                    return null;
                }
            }.execute(background);
        }

        /**
         * Convenience overload that passes background false and a no-op callback.
         */
        public static final void updateAccrualsCount(Context context, final int accruals_count) {
            // The lambda ignores both arguments, so callers of this overload get no signal when
            // the write finishes.
            updateAccrualsCount(context, accruals_count, (callbackContext, result) -> {}, false);
        }

        public static final void updateAccrualsCount(Context context, final int accruals_count, Callback<Void> callback, boolean background) {
            new TicketAsync<Void>(context, callback) {

                @Override
                public Object doInBackgroundHelper(Object... params) {
                    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newUpdate((Ticket.URI_CONTENT));

                    // The count is written as an int, while readers such as getAccrualsCount fetch
                    // it back as a string.
                    builder.withValue(TicketColumns.ACCRUALS_COUNT, accruals_count);

                    batch.add(builder.build());
                    try {
                        ContentResolver resolver = context.getContentResolver();
                        resolver.applyBatch(CONTENT_AUTHORITY, batch);
                    } catch (RemoteException e) {
                        Logger.e(e);
                    } catch (OperationApplicationException e) {
                        Logger.e(e);
                    }
                    return null;
                }
            }.execute(background);
        }

        public static final void updateTicket(Context context, Callback<Void> callback) {
            updateTicket(context, callback, false);
        }

        /**
         * Only TIMESTAMP changes, and it is set from System.currentTimeMillis() in milliseconds.
         * Its unit therefore matches INTERVAL_15_MINUTES_MS, not the seconds constant. The
         * callback receives null.
         */
        public static final void updateTicket(Context context, Callback<Void> callback, boolean background) {
            new TicketAsync<Void>(context, callback) {

                @Override
                public Object doInBackgroundHelper(Object... params) {
                    Context context = (Context) params[0];
                    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newUpdate((Ticket.URI_CONTENT));
                    //SESSION_TIMEOUT remains the same
                    builder.withValue(TicketColumns.TIMESTAMP, System.currentTimeMillis());
                    batch.add(builder.build());
                    try {
                        ContentResolver resolver = context
                                .getContentResolver();
                        resolver.applyBatch(CONTENT_AUTHORITY,
                                batch);
                    } catch (RemoteException e) {
                        Logger.e(e);
                    } catch (OperationApplicationException e) {
                        Logger.e(e);
                    }
                    return null;
                }
            }.execute(background);
        }


        /**
         * Synchronized on the Ticket class, but the lock only covers building and dispatching the
         * task. When execute hands the delete to TaskExecutor, the lock is released before the
         * delete runs; an inline run performs the delete while still holding it.
         */
        public static final synchronized void deleteTicket(Context context, Callback<Void> callback) {
            deleteTicket(context, callback, false);
        }

        public static final synchronized void deleteTicket(Context context, Callback<Void> callback, boolean background) {
            new TicketAsync<Void>(context, callback) {

                @Override
                public Object doInBackgroundHelper(Object... params) {
                    Context context = (Context) params[0];
                    // A delete with no selection removes whatever ticket rows the provider matches
                    // for the bare URI. Afterwards the getters return null or empty objects until
                    // a new row is written.
                    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newDelete(Ticket.URI_CONTENT);
                    batch.add(builder.build());

                    try {
                        ContentResolver resolver = context
                                .getContentResolver();
                        resolver.applyBatch(CONTENT_AUTHORITY,
                                batch);

                    } catch (RemoteException e) {
                        Logger.e(e);
                    } catch (OperationApplicationException e) {
                        Logger.e(e);
                    }
                    return null;
                }
            }.execute(background);
        }

        public static final void markSessionExpired(Context context, Callback<Void> callback) {
            markSessionExpired(context, callback, false);
        }

        /**
         * Defaults sessionExpiredError to true, so this overload always sends the session-expired
         * broadcast rather than the another-session one.
         */
        public static final void markSessionExpired(Context context, Callback<Void> callback, boolean background) {
            markSessionExpired(context, callback, background, true);
        }

        /**
         * Sets SESSION_EXPIRED_ERROR to BaseEntity.TRUE_VALUE ("1"). After a successful batch, it
         * broadcasts BROADCAST_ACTION_SESSION_EXPIRED when sessionExpiredError is true or
         * BROADCAST_ACTION_ANOTHER_SESSION when it is false. The stored column is the same in both
         * cases.
         */
        public static final void markSessionExpired(Context context, Callback<Void> callback, boolean background, final boolean sessionExpiredError) {
            new TicketAsync<Void>(context, callback) {

                @Override
                public Object doInBackgroundHelper(Object... params) {
                    Context context = (Context) params[0];
                    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newUpdate((Ticket.URI_CONTENT));

                    builder.withValue(TicketColumns.SESSION_EXPIRED_ERROR, BaseEntity.TRUE_VALUE);

                    batch.add(builder.build());
                    try {
                        ContentResolver resolver = context.getContentResolver();
                        resolver.applyBatch(CONTENT_AUTHORITY, batch);
                        // Only the action depends on the flag, and no extras are attached, so
                        // receivers tell the two cases apart by action alone.
                        Intent intent = sessionExpiredError ? new Intent(BROADCAST_ACTION_SESSION_EXPIRED) : new Intent(BROADCAST_ACTION_ANOTHER_SESSION);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    } catch (RemoteException e) {
                        Logger.e(e);
                    } catch (OperationApplicationException e) {
                        Logger.e(e);
                    }
                    return null;
                }
            }.execute(background);
        }

        /**
         * Copies four push settings into the ticket row and delivers no callback. execute(false)
         * still leaves the main thread when called from it. pushStatus is captured by the
         * anonymous class, so its fields are read when the task runs, not when this method is
         * called.
         */
        public static void updatePushStatusAsync(Context context, PushStatusResponse pushStatus) {
            new TicketAsync<Void>(context, null) {

                @Override
                public Object doInBackgroundHelper(Object... params) {
                    Context context = (Context) params[0];
                    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newUpdate((Ticket.URI_CONTENT));

                    // Flags are stored as the strings "true" or "false" via String.valueOf, unlike
                    // SESSION_EXPIRED_ERROR, which holds "1". Readers must compare against the
                    // form that each column actually uses.
                    builder.withValue(TicketColumns.IS_PUSH_ACTIVE, String.valueOf(pushStatus.active));
                    builder.withValue(TicketColumns.LANGUAGE_RU, String.valueOf(pushStatus.isLanguageRu()));
                    builder.withValue(TicketColumns.PUSH_TARGET, pushStatus.pushTargetPhoneName);
                    builder.withValue(TicketColumns.THIS_PUSH_TARGET, String.valueOf(pushStatus.isThisPushTarget()));

                    batch.add(builder.build());
                    try {
                        ContentResolver resolver = context.getContentResolver();
                        resolver.applyBatch(CONTENT_AUTHORITY, batch);
                    } catch (RemoteException e) {
                        Logger.e(e);
                    } catch (OperationApplicationException e) {
                        Logger.e(e);
                    }
                    return null;
                }
            }.execute(false);
        }

        /**
         * Writes only LANGUAGE_RU, in the same "true"/"false" form as updatePushStatusAsync, so
         * whichever of the two runs last decides the stored value.
         */
        public static void updateLanguageRuAsync(Context context, final boolean isLanguageRu) {
            new TicketAsync<Void>(context, null) {

                @Override
                public Object doInBackgroundHelper(Object... params) {
                    Context context = (Context) params[0];
                    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newUpdate((Ticket.URI_CONTENT));

                    builder.withValue(TicketColumns.LANGUAGE_RU, String.valueOf(isLanguageRu));

                    batch.add(builder.build());
                    try {
                        ContentResolver resolver = context.getContentResolver();
                        resolver.applyBatch(CONTENT_AUTHORITY, batch);
                    } catch (RemoteException e) {
                        Logger.e(e);
                    } catch (OperationApplicationException e) {
                        Logger.e(e);
                    }
                    return null;
                }
            }.execute(false);
        }

        /**
         * Synchronous overload taking a ContentResolver. It does the same read, subtract and clamp
         * as the task version and returns only after the batch has been applied or its failure
         * logged.
         */
        public static final void updateNewsCountMarkedRead(ContentResolver resolver, int newsMarkedReadCount) {
            Cursor cursorTicket = null;
            String newsCountStr = null;
            try {
                // The column is read only when moveToFirst succeeds, so a null cursor or a missing
                // row leaves newsCountStr null; the stored count then becomes 0.
                cursorTicket = resolver.query(Ticket.URI_CONTENT, null, null, null, null);
                if (cursorTicket != null && cursorTicket.moveToFirst()) {
                    newsCountStr = ParserUtils.getColumnStr(cursorTicket, TicketColumns.NEWS_COUNT);
                }
            } finally {
                if (cursorTicket != null) {
                    cursorTicket.close();
                }
            }

            // Example: a stored "12" with newsMarkedReadCount 4 writes 8, while a stored "3" with
            // 4 computes -1 and writes 0.
            int oldNewsCount = 0, newNewsCount = 0;
            if (newsCountStr != null && newsCountStr.length() > 0) {
                try {
                    oldNewsCount = Integer.parseInt(newsCountStr);
                } catch (NumberFormatException e) {
                    Logger.e(e);
                }
            }
            newNewsCount = oldNewsCount - newsMarkedReadCount;
            if (newNewsCount < 0) newNewsCount = 0;

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(Ticket.URI_CONTENT);
            builder.withValue(TicketColumns.NEWS_COUNT, newNewsCount);
            batch.add(builder.build());

            try {
                // Runs on the caller's thread, so on the main thread this blocks until the
                // provider has applied the update.
                resolver.applyBatch(CONTENT_AUTHORITY, batch);
            } catch (RemoteException e) {
                Logger.e(e);
            } catch (OperationApplicationException e) {
                Logger.e(e);
            }
        }
    }

    public static class Card extends BaseEntity implements CardColumns, SyncColumns, BaseColumns {
        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CARD)
                .build();

        public static final Uri DISPURI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CARD)
                .build();

        public static Uri buildCardUri(String sessionId) {
            return URI_CONTENT.buildUpon().appendPath(sessionId).build();
        }

        public static String getCardId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class ArchivedCard extends BaseEntity implements CardColumns, SyncColumns, BaseColumns {
        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ARCHIVED_CARD)
                .build();

        public static Uri buildCardUri(String sessionId) {
            return URI_CONTENT.buildUpon().appendPath(sessionId).build();
        }

        public static String getCardId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Transaction contract: a URI with a one-segment id helper, the transaction type codes, and
     * their mapping to display labels.
     */
    public static class Transaction extends BaseEntity implements TransactionColumns, SyncColumns, BaseColumns {
        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_TRANSACTION).build();

        public static Uri buildTransactionUri(String transactionID) {
            return URI_CONTENT.buildUpon().appendPath(transactionID).build();
        }

        public static String getTransactionId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Unlike the other type codes this one is a Cyrillic word rather than an ASCII code.
         * getTransactionTypeName compares it case-insensitively like the rest.
         */
        public static final String TYPE_ENROLLMENT = "Зачисление";

        public static final String TYPE_CASH = "CASH"; // получение наличных
        public static final String TYPE_BUYING = "BUYING"; // покупка
        public static final String TYPE_CREDIT = "CREDIT"; // перечисление
        public static final String TYPE_TRANSFER = "TRANSFER"; // типовые платежи

        public static final String CUSTOM_OPER_TYPE_AUTH = "AUTH";
        public static final String CUSTOM_OPER_TYPE_DONE = "DONE";
        public static final String CUSTOM_OPER_TYPE_CANCELED = "CANCEL";
        public static final String CUSTOM_OPER_TYPE_FAIL = "FAIL";

        /**
         * Returns a string resource id. Matching ignores case, so "buying" and "BUYING" both give
         * R.string.pokupka. Null gives R.string.unknown, and any unmatched code, for example
         * "REFUND", also falls back to R.string.pokupka, the purchase label.
         */
        public static int getTransactionTypeName(String trans_type) {
            if (trans_type == null)
                return R.string.unknown;

            if (trans_type.equalsIgnoreCase(Transaction.TYPE_BUYING))
                return R.string.pokupka;

            if (trans_type.equalsIgnoreCase(Transaction.TYPE_CASH))
                return R.string.poluchenie;

            if (trans_type.equalsIgnoreCase(Transaction.TYPE_CREDIT))
                return R.string.perechislenie;

            if (trans_type.equalsIgnoreCase(Transaction.TYPE_TRANSFER))
                return R.string.tipovie_plateji;

            if (trans_type.equalsIgnoreCase(Transaction.TYPE_ENROLLMENT))
                return R.string.zachislenie;

            return R.string.pokupka;
        }
    }

    /**
     * Currency contract, plus helpers that turn currency codes into labels, icons and a preferred
     * currency.
     */
    public static class Curr extends BaseEntity implements CurrColumns, SyncColumns, BaseColumns {
        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_CURR).build();

        public static final String CURR_ANY = "ANY";
        public static final String CURR_RUR = "RUR";
        public static final String CURR_EUR = "EUR";
        public static final String CURR_USD = "USD";

        public static Uri buildCurrUri(String currID) {
            return URI_CONTENT.buildUpon().appendPath(currID).build();
        }

        public static String getCurrId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * Null maps to the rouble label, as does "RUR" in any case. USD and EUR map to their own
         * labels, and any other code comes back unchanged, so "GBP" returns "GBP". The Context is
         * used only for the string lookups.
         */
        public static String getCurrName(Context context, String currID) {
            if (currID == null) {
                return context.getString(R.string.curr_rur);
            }

            if (CURR_RUR.equalsIgnoreCase(currID)) {
                return context.getString(R.string.curr_rur);
            }
            if (CURR_USD.equalsIgnoreCase(currID)) {
                return context.getString(R.string.curr_usd);
            }
            if (CURR_EUR.equalsIgnoreCase(currID)) {
                return context.getString(R.string.curr_eur);
            }

            return currID;
        }

        /**
         * currID is dereferenced before any comparison, so callers must pass a non-null code.
         * Matching ignores case, and unknown codes get the platform help icon.
         */
        public static int getCurrDrawableWhiteBig(String currID) {
            if (currID.equalsIgnoreCase(CURR_RUR))
                return R.drawable.ic_rur_white_big;
            if (currID.equalsIgnoreCase(CURR_USD))
                return R.drawable.ic_usd_white_big;
            if (currID.equalsIgnoreCase(CURR_EUR))
                return R.drawable.ic_eur_white_big;

            return android.R.drawable.ic_menu_help;
        }

        /**
         * Same mapping as getCurrDrawableWhiteBig but with the regular icons. It has the same
         * non-null requirement and the same help-icon fallback.
         */
        public static int getCurrDrawable(String currID) {
            if (currID.equalsIgnoreCase(CURR_RUR))
                return R.drawable.ic_rur;
            if (currID.equalsIgnoreCase(CURR_USD))
                return R.drawable.ic_usd;
            if (currID.equalsIgnoreCase(CURR_EUR))
                return R.drawable.ic_eur;

            return android.R.drawable.ic_menu_help;
        }

        /**
         * Third variant of the same case-insensitive mapping, returning text-area backgrounds and
         * falling back to the platform help icon.
         */
        public static int getCurrDrawableTextArea(String currID) {
            if (currID.equalsIgnoreCase(CURR_RUR))
                return R.drawable.text_area_rouble;
            if (currID.equalsIgnoreCase(CURR_USD))
                return R.drawable.text_area_dollar;
            if (currID.equalsIgnoreCase(CURR_EUR))
                return R.drawable.text_area_euro;

            return android.R.drawable.ic_menu_help;
        }

        /**
         * Returns the highest-ranked currency present, ranking EUR over USD over RUR, and ignores
         * any other code. The result keeps the caller's casing. Example: ("RUR", "USD") first sets
         * RUR, then USD replaces it; ("EUR", "RUR") keeps EUR, because RUR only replaces null or a
         * value that is neither EUR nor USD. No arguments, or only codes like "GBP", give null.
         * Every element is dereferenced, so none may be null.
         */
        public static String getUpperCurr(String... currencies) {
            Logger.e("getUpperCurr", "currs=" + Arrays.deepToString(currencies));
            String upperCurr = null;
            for (String currCode : currencies) {
                // ищем евро
                if (currCode.equalsIgnoreCase(CURR_EUR)) {
                    upperCurr = currCode;
                } else if (currCode.equalsIgnoreCase(CURR_USD)) {
                    // доллары, меняем значение только если не было евро
                    if (upperCurr == null || !upperCurr.equalsIgnoreCase(CURR_EUR)) {
                        upperCurr = currCode;
                    }
                } else if (currCode.equalsIgnoreCase(CURR_RUR)) {
                    // рубли, меняем значение только если не было евро и долларов
                    if (upperCurr == null || !upperCurr.equalsIgnoreCase(CURR_EUR)
                            && !upperCurr.equalsIgnoreCase(CURR_USD)) {
                        upperCurr = currCode;
                    }
                }
            }
            return upperCurr;
        }

    }

    public static class ChequeDebtElements extends BaseEntity implements ChequeDebtElementsColumns, BaseColumns {
        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHEQUE_DEBT_ELEMENTS_STATE).build();
    }

    public static class ChequeState extends BaseEntity implements ChequeStateColumns, BaseColumns {
        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHEQUE_STATE).build();
    }

    public static class AdditionData implements AdditionalDataColumns {
        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ADDITION_DATA).build();

        /**
         * Reports presence through getString, so a key whose stored value is null, or a call with
         * a null context or key, counts as absent.
         */
        public static boolean containsKey(Context context, String key) {
            return getString(context, key) != null;
        }

        /**
         * Only a case-insensitive "true" gives true. Any other stored value, including
         * BaseEntity.TRUE_VALUE "1", gives false, and def is used only when getString returns
         * null.
         */
        public static boolean getBoolean(Context context, String key, boolean def) {
            String value = getString(context, key);
            if (value == null) {
                return def;
            }
            return Boolean.TRUE.toString().equalsIgnoreCase(value);
        }


        /**
         * Fetches several keys in one query by joining one placeholder per key with OR. For
         * example, keys {"a","b"} give the selection " key = ?  OR  key = ? " with arguments
         * {"a","b"}. Returns a map from each found key to its value and leaves missing keys out.
         * If no row matches, it returns null, not an empty map. If the provider returns the same
         * key twice, the later row wins.
         */
        public static Map<String, String> getString(Context context, String[] keys) {
            Cursor cursor = null;
            try {
                LinkedList whereArgsList = new LinkedList();
                String where = "";
                for (String key : keys) {
                    if (where.length() > 0) {
                        where += " OR ";
                    }
                    where += " " + RaltenorContract.AdditionData.KEY + " = ? ";
                    whereArgsList.add(key);
                }
                cursor = context.getContentResolver().query(
                        URI_CONTENT,
                        new String[]{AdditionalDataColumns.KEY, AdditionalDataColumns.VALUE}, where,
                        (String[]) whereArgsList.toArray(new String[whereArgsList.size()]), null);
                if (cursor.moveToFirst()) {
                    Map<String,String> result = new HashMap<>();
                    // Both column indices are looked up once before the loop, since both columns
                    // are in the projection and stay fixed for every row.
                    int cursorColumnIndexQ = cursor.getColumnIndex(RaltenorContract.AdditionalDataColumns.KEY);
                    int cursorColumnIndexValue = cursor.getColumnIndex(RaltenorContract.AdditionalDataColumns.VALUE);
                    do {
                        result.put(cursor.getString(cursorColumnIndexQ),cursor.getString(cursorColumnIndexValue));
                    } while (cursor.moveToNext());
                    return result;
                }
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        public static void putBoolean(Context context, String key, boolean value) {
            putString(context, key, String.valueOf(value));
        }

        /**
         * Inserts a key/value row; whether an existing row with the same key is replaced is up to
         * the provider. A null context returns silently. A null value is stored as given and later
         * reads back as absent.
         */
        public static void putString(Context context, String key, String nullable) {
            if (context == null) return;
            ContentValues values = new ContentValues();
            values.put(RaltenorContract.AdditionData.KEY, key);
            values.put(RaltenorContract.AdditionData.VALUE, nullable);
            context.getContentResolver().insert(URI_CONTENT, values);
        }

        /**
         * Deletes the rows whose key equals the argument, bound as a selection argument. Does
         * nothing when context is null.
         */
        public static void remove(Context context, String key) {
            if (context == null) return;
            context.getContentResolver().delete(URI_CONTENT,
                    RaltenorContract.AdditionData.KEY + " = ? ",
                    new String[]{key});
        }

        /**
         * With a null selection, every key in this store is deleted.
         */
        public static void removeAll(Context context) {
            if (context == null) return;
            context.getContentResolver().delete(URI_CONTENT, null, null);
        }

        /**
         * A null context or key returns null before any query runs. Otherwise it reads column
         * index 0, the only projected column, from the first matching row, and returns null when
         * no row matches.
         */
        public static String getString(Context context, String key) {
            Cursor cursor = null;
            try {
                if (context == null || key == null) return null;
                cursor = context.getContentResolver().query(
                        URI_CONTENT,
                        new String[]{RaltenorContract.AdditionData.VALUE},
                        RaltenorContract.AdditionData.KEY + " = ? ",
                        new String[]{key}, null);

                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Substitutes def only for null, so an empty stored string is returned as it is.
         */
        public static String getString(Context context, String key, String def) {
            String value = getString(context, key);
            return value == null ? def : value;
        }
    }

    /**
     * Shared text encoding for flags, "1" and "0", with int twins for numeric columns.
     * Ticket.markSessionExpired writes TRUE_VALUE, while updatePushStatusAsync,
     * updateLanguageRuAsync and AdditionData.putBoolean write "true"/"false", so each column has
     * one form its readers must match.
     */
    public static class BaseEntity {
        public static final int TRUE_VALUE_INT = 1;
        public static final String TRUE_VALUE = String.valueOf(TRUE_VALUE_INT);
        public static final int FALSE_VALUE_INT = 0;
        public static final String FALSE_VALUE = String.valueOf(FALSE_VALUE_INT);
    }

    public static class SmsHistory extends BaseEntity implements SmsHistoryColumns, SyncColumns, BaseColumns {
        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SMS_HISTORY).build();


        public static Uri buildSmsHistoryUri(String smsHistoryId) {
            return URI_CONTENT.buildUpon().appendPath(smsHistoryId).build();
        }

        public static String getSmsHistoryId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class CardCodesInfo extends BaseEntity implements CardCodesInfoColumns, SyncColumns, BaseColumns {
        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CARD_CODES_INFO).build();
    }

    public static class CardLimits extends BaseEntity implements CardLimitsColumns, SyncColumns, BaseColumns {
        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CARD_LIMITS).build();
    }

    public static class CashOnly extends BaseEntity implements CashOnlyAccountsColumns, SyncColumns, BaseColumns {
        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CASH_ONLY).build();
    }


    /**
     * Declaring TYPE in the class itself hides any same-named constant inherited from the
     * implemented interfaces. PayPattern.TYPE therefore resolves to this field, with no ambiguous
     * reference.
     */
    public static class PayPattern extends BaseEntity implements PayPatternColumns, RecProvider.PropColumns, SyncColumns, BaseColumns {
        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PAY_PATTERN).build();
        public static final String TYPE = "type";

        public static String getPayPatternId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public static class PayHistory extends BaseEntity implements PayHistoryColumns, RecProvider.PropColumns, SyncColumns, BaseColumns {
        public static final Uri URI_CONTENT = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PAY_HISTORY).build();
        public static final String TYPE = "type";

        public static String getPayHistoryId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    public interface PayPatternColumns {
        String PATTERN_ID = "patternId";
        String PATTERN_STATUS = "patternStatus";
        String USAGES = "usages";
        String LAST_USAGE = "lastUsage";
        String DOC = "doc";
        String TYPE = "type";
    }

    public interface PayHistoryColumns  {
        String TYPE = "type";
        String REC_ID = "recId";
        String DAT_COMPLETE = "datComplete";
        String SRC_TYPE = "srcType";
        String SRC_ID = "srcId";
        String DOC_DAT_BNK = "docDatBnk";
        String DOC_TYPE = "docType";
        String DOC_TYPE_DESC = "docTypeDesc";
        String DOC_ID = "docId";
        String DOC_STATUS = "docStatus";
        String DOC_STATUS_DESC = "docStatusDesc";
        String DOC = "doc";
    }

    /**
     * Column names used by CashOnly, including its own INN, which is separate from the INN column
     * of the ticket row.
     */
    public interface CashOnlyAccountsColumns {
        String ACC = "acc";
        String INN = "inn";
        String KPP = "kpp";
        String NAME = "name";
    }

    public interface DataColumns {
        String DATA = "_data";
    }
}
