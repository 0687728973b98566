/*
 * Decides, once preferences arrive, whether an update is required. backgroundResult stores the
 * prefs and compares the installed versionCode with the server version string in them. It then
 * either runs RootChecker directly or posts an UpdateDialogRunnable to the UI thread. The dialog's
 * listeners reach the activity again through getActivity.
 */
package ru.raltenor.ux;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import ru.raltenor.utils.project.PrefsExchanger;
import ru.raltenor.ux.base.BaseFragmentActivity;

public class CheckVersionPrefsExchangerCallback implements PrefsExchanger.ExchangerCallback<SharedPreferences>
{
	/**
	 * Null until backgroundResult stores it; the version getters read it, so they must not be
	 * called earlier.
	 */
	public SharedPreferences prefs;
	public BaseFragmentActivity activity;

	public CheckVersionPrefsExchangerCallback( BaseFragmentActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void backgroundResult( SharedPreferences prefs )
	{
		this.prefs = prefs;

		if( !isUpdateRequired() )
		{
			new RootChecker( activity, prefs ).check();
		}
		else
		{
			showUpdateDialog();
		}
	}

	public final void showUpdateDialog()
	{
		activity.runOnUiThread( new UpdateDialogRunnable( this ) );
	}

	public final boolean isUpdateRequired()
	{
		if( !hasServerVersion() )
		{
			return false;
		}

		// hasServerVersion has already rejected missing or unparsable values, so parsing here
		// succeeds; the int is widened to double, e.g. versionCode 41 against "42" gives 41.0 <
		// 42.0, so an update is required.
		return getAppVersionCode() < getServerVersionNumber();
	}

	public final int getAppVersionCode()
	{
		int v = 0;

		try
		{
			PackageManager manager = activity.getPackageManager();
			PackageInfo i = manager.getPackageInfo( activity.getPackageName(), 0 );
			// Any failure leaves 0, and then any positive server version counts as newer.
			v = i.versionCode;
		}
		catch( Exception e )
		{
		}

		return v;
	}

	public final String getServerVersionString()
	{
		return prefs.getString( "server_current_application_version", null );
	}

	public final Double getServerVersionNumber()
	{
		String s = getServerVersionString();

		return Double.parseDouble( s );
	}

	public final boolean hasServerVersion()
	{
		String s = getServerVersionString();

		if( TextUtils.isEmpty( s ) )
		{
			return false;
		}

		try
		{
			double d = Double.parseDouble( s );
			// A value of -1 or lower counts as no version; e.g. "-1" returns false and no update
			// is asked for.
			return d > -1;
		}
		catch( Exception e )
		{
			return false;
		}
	}

	public static BaseFragmentActivity getActivity( CheckVersionPrefsExchangerCallback runnable )
	{
		return runnable.activity;
	}

}
