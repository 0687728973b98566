/*
 * Keeps a second preferences file, NOT_CLEAN_PREFS, with its own exchanger built on first use,
 * plus async boolean helpers for showcase status flags.
 */
package ru.raltenor.discounts.utils;

import android.content.Context;

import ru.raltenor.discounts.utils.PrefsExchanger.ExchangerCallback;

public class PrefsNotClean {

    public final static String NAME = "NOT_CLEAN_PREFS";
    public final static String SAVE_LOGIN = "save_login";
    public final static String LAST_SELECTED_REGION = "last_selected_region";
    public final static String LOGIN = "login";
    public static PrefsExchanger exchanger;

    public final static String SHOWCASE_ = "showcase_";

    public static PrefsExchanger getExchanger() {
        if (exchanger == null) {
            exchanger = new PrefsExchanger(NAME);
        }
        return exchanger;
    }

    public static void getShowCaseStatus(Context context, String key, ExchangerCallback<Boolean> callback) {
        // Reads with default false; the key is used as given, and SHOWCASE_ is not prepended here.
        getExchanger().readBooleanAsync(context, key, callback);
    }

    public static void writeShowCaseStatus(Context context, String key, Boolean value, ExchangerCallback<Void> callback) {
        // The callback may be null; the write is then committed without notice.
        getExchanger().writeBooleanAsync(context, key, value, callback);
    }
}
