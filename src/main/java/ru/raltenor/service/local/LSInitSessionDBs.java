/*
 * Fills the local dictionary tables from JSON files bundled as raw resources and keeps preference
 * state in step with the app and data versions. initSessionDBs first compares the installed app
 * version code with the saved one and clears section states when it changed. It then reloads
 * banks, tax payment dictionaries and recipients unless the saved local_version already equals
 * LATEST_LOCAL_VERSION. Each data set is loaded by an inner LsInitDbBaseHelper subclass,
 * configured through configureHelper with this object's context, LocalExecutor and file list.
 * Progress text goes out through LSBroadcastReceiver.
 */
package ru.raltenor.service.local;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import ru.raltenor.R;
import ru.raltenor.io.CompositeJsonStreamHandler;
import ru.raltenor.io.LocalExecutor;
import ru.raltenor.io.handlers.GetBankHandler;
import ru.raltenor.io.handlers.GetRecHandler;
import ru.raltenor.io.handlers.GetTaxPaymentsHandler;
import ru.raltenor.provider.DictionaryProvider;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.PrefsExchanger;
import ru.raltenor.utils.project.PrefsMain;
import ru.raltenor.utils.project.PrefsNotClean;
import ru.raltenor.utils.project.PrefsOptions;

import unnamed.ResultPair;

/**
 * Класс предназначен для инициализации базы данных.
 */
public class LSInitSessionDBs {
    public static final int[] OBJECT_RAW_FILE_IDS =
            {
                    R.raw.objects_banks_all,
            };

    public static final int[] BANKS_ROW_FILE_IDS =
            {
                    R.raw.bik_banks_all
            };

    /**
     * These five files are loaded in order by one TaxPaymentsHelper, and their count is the total
     * shown in its progress text.
     */
    public static final int [] TAX_PAYMENTS_RAW_FILE_IDS =
            {
                    R.raw.tax_payments_bases,
                    R.raw.tax_payments_kbkcodes,
                    R.raw.tax_payments_periods,
                    R.raw.tax_payments_statuses,
                    R.raw.tax_payments_types
            };

    public static final int[] RECS_RAW_FILE_IDS =
            {
                    R.raw.rec_all
            };

    public Context context;
    public LocalExecutor localExecutor;
    public SharedPreferences preferences;

    /**
     * The class is inner, not static, so it can read the outer context and call
     * showProgressMessage. It must be created from an LSInitSessionDBs instance.
     */
    public class BankHelper extends LsInitDbBaseHelper {

        @Override
        public void prepareIteration(int cur, int max) {
            // Reports a 1-based position, so the single bank file shows as 1 of 1.
            showProgressMessage(R.string.inicializaciya_spiska_bankov_x_is_x, cur + 1, max);
        }

        @Override
        public String getThrowMessage() {
            return context.getString(R.string.oshibka_inicializacii_spiska_bankov);
        }

        @Override
        public CompositeJsonStreamHandler createJsonStreamHandler() {
            return new GetBankHandler("ru.raltenor.dictionary");
        }

        @Override
        public String formatUpdateTime(String updateTime) {
            // The server time arrives in this pattern and is converted by DateUtils before it is
            // saved under the configured key.
            final String dateFromPattern = "yyyy-MM-dd'T'HH:mm:ssZ";
            return DateUtils.convert(updateTime, dateFromPattern);
        }
    }

    public class RecHelper extends LsInitDbBaseHelper {

        @Override
        public void prepareIteration(int cur, int max) {
            // Passes no position arguments, so the varargs array is empty, not null.
            showProgressMessage(R.string.inicializaciya_spiska_poluchateley);
        }

        @Override
        public String getThrowMessage() {
            return context.getString(R.string.oshibka_inicializacii_spiska_poluchateley);
        }

        @Override
        public CompositeJsonStreamHandler createJsonStreamHandler() {
            return new GetRecHandler("ru.raltenor.rec");
        }

        @Override
        public String formatUpdateTime(String updateTime) {
            final String dateFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
            return DateUtils.convert(updateTime, dateFormat);
        }
    }

    public class TaxPaymentsHelper extends LsInitDbBaseHelper {

        @Override
        public void prepareIteration(int cur, int max) {
            // The total is taken from the array rather than from max. Both are 5 because
            // updateTaxPayments configures exactly that array.
            showProgressMessage(R.string.inicializaciya_nalogooblagaemih_vneshnih_rublevih_platejey_x_is_x, cur + 1, TAX_PAYMENTS_RAW_FILE_IDS.length);
        }

        @Override
        public String getThrowMessage() {
            return context.getString(R.string.oshibka_inicializacii_nalogooblagaemih_vneshnih_rublevih_platejey);
        }

        @Override
        public CompositeJsonStreamHandler createJsonStreamHandler() {
            return new GetTaxPaymentsHandler("ru.raltenor.dictionary");
        }

    }

    /**
     * Keeps the given preferences for the version keys and removals. The LocalExecutor is built
     * from the app resources and the content resolver.
     */
    public LSInitSessionDBs(Context context, SharedPreferences sharedPreferences) {
        this.context = context;
        this.preferences = sharedPreferences;

        ContentResolver resolver = context.getContentResolver();
        localExecutor = new LocalExecutor(context.getResources(), resolver);
    }

    /**
     * Any saved local_version other than 55 makes runInit do a full reload, and 55 is saved after
     * a reload succeeds.
     */
    private static final int LATEST_LOCAL_VERSION = 55;

    /**
     * Метод инициализации баз данных для сессии.<br/>
     */
    public ResultPair initSessionDBs() {
        // The version check runs first so that section states are cleared even when the data
        // reload is skipped.
        checkVersion();
        return runInit();
    }

    public final void updateBanks() throws IOException {
        // Empties the bank table before the bundled file is loaded into it.
        deleteUri(DictionaryProvider.Bank.URI_CONTENT);
        BankHelper bankHelper = new BankHelper();
        configureHelper(bankHelper, BANKS_ROW_FILE_IDS, "banks_server_update_time");
        bankHelper.update();
    }

    public final void updateRecs() throws IOException {
        RecHelper recHelper = new RecHelper();
        configureHelper(recHelper, RECS_RAW_FILE_IDS, "recs_server_update_time");
        recHelper.update();
    }

    public final void updateTaxPayments() throws  IOException {

        TaxPaymentsHelper helper = new TaxPaymentsHelper();
        // A null key name makes the helper skip saving any update time for tax payments.
        configureHelper(helper, TAX_PAYMENTS_RAW_FILE_IDS, null);
        helper.update();

    }

    public final void checkVersion() {
        boolean versionChanged = isVersionChanged();
        // Example: saved code 12 and installed 13 saves 13 and clears section states. An
        // unreadable code is 0: section states are then cleared on every run, and 0 is saved once
        // if the stored value differs.
        if (versionChanged || isVersionUnknown()) {
            if (versionChanged) {
                saveVersionCode();
            }
            clearSectionStates();
        }
    }

    public final boolean isLocalVersionCurrent() {
        return getLocalVersion() == LATEST_LOCAL_VERSION;
    }

    public final ResultPair runInit() {
        ResultPair result;
        if (isLocalVersionCurrent()) {
            // previously base initialized
            result = new ResultPair(2);
        } else {
            try {
                // Order matters here. Versions are saved only after all three loads succeed, so
                // any failure leaves local_version unchanged and the full reload is tried again
                // next time.
                clearPreferences();
                updateBanks();
                updateTaxPayments();
                updateRecs();
                saveLocalVersion();
                markCacheInitialized();
                result = new ResultPair(2);
            } catch (Exception e) {
                // Any failure, including the IOException a helper throws, escapes as an unchecked
                // exception instead of becoming a result code.
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    public final void markCacheInitialized() {
        PrefsOptions.setInitCacheStatus(context);
    }

    public final void saveVersionCode() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("last_version_code", getAppVersionCode());
        PrefsExchanger.commit(editor);
    }

    public final int getLastVersionCode() {
        // Returns -1 when no version code was ever saved, so the first run always counts as a
        // version change.
        return preferences.getInt("last_version_code", -1);
    }

    public final int getLocalVersion() {
        // Returns 0 before the first successful load, which never matches LATEST_LOCAL_VERSION.
        return preferences.getInt("local_version", 0);
    }

    public final void saveLocalVersion() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("local_version", LATEST_LOCAL_VERSION);
        PrefsExchanger.commit(editor);
    }

    public final int getAppVersionCode() {
        try {
            // Any failure here, such as the package not being found, yields 0, which
            // isVersionUnknown treats as an unknown version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public final boolean isVersionUnknown() {
        return getAppVersionCode() == 0;
    }

    public final boolean isVersionChanged() {
        return getAppVersionCode() != getLastVersionCode();
    }

    public final void clearPreferences() {
        SharedPreferences.Editor editor = preferences.edit();

        // Migration runs before this editor commits, so the legacy login, save_login and region
        // values are copied while the last_selected_region removal below is still pending.
        migrateLegacyPrefs();

        editor.remove("discounts_file_version_id");
        editor.remove("discounts_update_time");
        editor.remove("last_location_discount_lat_long");
        editor.remove("last_selected_region");
        editor.remove("last_load_prefs_time");
        editor.remove("next_document_number");
        editor.remove("last_reorder_company_point_time");
        editor.remove("last_reorder_geo_point_time");
        editor.remove("last_location_geo_lat_long");
        // With this key gone, LocalService treats the cache clean as due on its next run.
        editor.remove("last_time_clear_aq_cache");
        editor.remove("last_public_news_request");
        editor.remove("time_atm_status_update");
        editor.remove("time_office_status_update");

        PrefsExchanger.commit(editor);
    }

    public final void clearSectionStates() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("section_states");
        PrefsExchanger.commit(editor);
    }

    /**
     * Метод для удаления данных из таблиц в локальной базе данных.
     * @param uri - обьект типа {@link Uri}, представляющий путь к удаляемым таблицам.
     */
    public final void deleteUri(Uri uri) {
        // A null selection deletes every row at that URI.
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Must run before update(), because the helper relies on these values. A null key name turns
     * off saving the update time.
     */
    public final void configureHelper(LsInitDbBaseHelper helper, int[] rawFileIds, String updateTimeKeyName) {
        helper.setContext(this.context);
        helper.setLocalExecutor(this.localExecutor);
        helper.setRawFileIds(rawFileIds);
        helper.setUpdateTimeKeyName(updateTimeKeyName);
    }

    public final void showProgressMessage(int message, Object... args) {
        String text;
        // A call with no extra arguments passes an empty array, so only an explicit null reaches
        // the unformatted branch.
        if (args == null) {
            text = context.getString(message);
        } else {
            text = context.getString(message, args);
        }
        // Sent as an in-process broadcast, which LSBroadcastReceiver passes to its
        // LSProgressHandler.
        LSBroadcastReceiver.sendProgress(context, text);
    }


    @Deprecated
    public final void migrateLegacyPrefs() {
        migrateLogin();
        migrateSaveLogin();
        migrateLastRegion();
    }

    @Deprecated
    public final void migrateLogin() {
        final String legacyLogin = PrefsMain.getExchanger().readString(context, "login");
        final String login = PrefsNotClean.getExchanger().readString(context, "login");
        // Moves the login only when the new store has none and the legacy store has one, then
        // drops the legacy copy. A login already in the new store is kept.
        if (TextUtils.isEmpty(login) && !TextUtils.isEmpty(legacyLogin)) {
            PrefsNotClean.getExchanger().writeString(context, "login", legacyLogin);
            PrefsMain.getExchanger().remove(context, "login");
        }
    }

    @Deprecated
    public final void migrateSaveLogin() {
        final Boolean legacyValue = PrefsMain.getExchanger().readBoolean(context, "save_login", null);
        // Any stored legacy flag is moved and overwrites a value already in the new store. A
        // missing key reads as null, and then nothing changes.
        if (legacyValue != null) {
            PrefsNotClean.getExchanger().writeBoolean(context, "save_login", legacyValue);
            PrefsMain.getExchanger().remove(context, "save_login");
        }
    }

    public final void migrateLastRegion() {
        final Integer legacyValue = PrefsMain.getExchanger().readInt(context, "last_selected_region", -1);
        final Integer value = PrefsNotClean.getExchanger().readInt(context,  "last_selected_region", -1);
        // Copies only when the new region is absent or negative and the legacy one is
        // non-negative. Example: legacy 7 with new -1 writes 7 and removes the legacy key, while
        // new 3 keeps 3 and leaves the legacy key in place.
        if (!(value != null && value >= 0) && legacyValue != null && legacyValue >= 0) {
            PrefsNotClean.getExchanger().writeInt(context, "last_selected_region", legacyValue);
            PrefsMain.getExchanger().remove(context, "last_selected_region");
        }
    }
}
