/*
 * Receives the preferences loaded for a re-check and runs RootChecker on the same activity the
 * version check used, reached through the owner's callback.
 */
package ru.raltenor.ux;

import android.content.SharedPreferences;

import ru.raltenor.utils.project.PrefsExchanger;

public class RootCheckPrefsCallback implements PrefsExchanger.ExchangerCallback<SharedPreferences>
{
	public final UpdateDialogRunnable owner;

	public RootCheckPrefsCallback( UpdateDialogRunnable owner )
	{
		this.owner = owner;
	}

	@Override
	public void backgroundResult( SharedPreferences prefs )
	{
		new RootChecker( CheckVersionPrefsExchangerCallback.getActivity( owner.callback ), prefs ).check();
	}

}
