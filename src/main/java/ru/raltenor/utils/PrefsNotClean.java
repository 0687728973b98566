package ru.raltenor.utils;

import android.content.Context;

/**
 * Keys kept in their own file, "NOT_CLEAN_PREFS", apart from the main preferences.
 */
public class PrefsNotClean {

	public static final String NAME = "NOT_CLEAN_PREFS";
	/**
	 * Prefix for showcase keys; callers of writeShowCaseStatus and getShowCaseStatus pass the full
	 * key.
	 */
	public static final String SHOWCASE_ = "showcase_";
	public static final String LOGIN = "login";
	public static final String SAVE_LOGIN = "save_login";
	public static final String LAST_SELECTED_REGION = "last_selected_region";
	private static PrefsExchanger exchanger;

	public static PrefsExchanger getExchanger() {
		if (exchanger == null) {
			exchanger = new PrefsExchanger(NAME);
		}
		return exchanger;
	}

    /**
     * Write show case status.
     * @param context    the context
     * @param key        the key
     * @param showStatus the show status
     * @param callback   the callback
     */
    public static void writeShowCaseStatus(Context context, String key, Boolean showStatus, PrefsExchanger.ExchangerCallback<Void> callback) {
        // A null showStatus makes the async write throw when the value is unboxed.
        getExchanger().writeBooleanAsync(context, key, showStatus, callback);
    }

    /**
     * Gets show case status.
     * @param context  the context
     * @param key      the key
     * @param callback the callback
     */
    public static void getShowCaseStatus(Context context, String key, PrefsExchanger.ExchangerCallback<Boolean> callback) {
        // A missing key reports false to the callback.
        getExchanger().readBooleanAsync(context, key, callback);
    }
}
