/*
 * Holds key names for the separate "NOT_CLEAN_PREFS" file, along with a lazily created
 * PrefsExchanger for it and helpers that read and write showcase flags and build a biometry key
 * for each login.
 */
package ru.raltenor.utils.project;

import android.content.Context;

public class PrefsNotClean
{

	public static final String NAME = "NOT_CLEAN_PREFS";

	/**
	 * Префикс для хранения булево значений, был ли хоть раз показан showcase.
	 */
	public static final String SHOWCASE_ = "showcase_";

	/**
	 * Префикс ключа признака наличия биометрии.
	 */
	public static final String KEY_HAS_BIOMETRY = "HAS_BIOMETRY";

	public static final String LOGIN = "login";

	public static final String LAST_SELECTED_REGION = "last_selected_region";

	public static final String SAVE_LOGIN = "save_login";

	public static PrefsExchanger exchanger;

	public static PrefsExchanger getExchanger()
	{
		if (exchanger == null)
		{
			exchanger = new PrefsExchanger(NAME);
		}

		return exchanger;
	}

	/**
	 * Plain concatenation with no separator: login "user1" gives "HAS_BIOMETRYuser1", and a null
	 * login gives "HAS_BIOMETRYnull".
	 */
	public static String getHasBiometryPrefKey(String login)
	{
		return KEY_HAS_BIOMETRY + login;
	}

	public static void getShowCaseStatus(Context context, String showcaseKey,
										 PrefsExchanger.ExchangerCallback<Boolean> callback)
	{
		// Uses the async read with no default argument, so a flag that was never written is
		// reported as false.
		getExchanger().readBooleanAsync(context, showcaseKey, callback);
	}

	public static void writeShowCaseStatus(Context context, String showcaseKey, Boolean showcaseStatus,
										   PrefsExchanger.ExchangerCallback<Void> callback)
	{
		// showcaseStatus is unboxed when the write runs, so it must not be null; callback may be
		// null.
		getExchanger().writeBooleanAsync(context, showcaseKey, showcaseStatus, callback);
	}

}
