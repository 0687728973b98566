/*
 * Shows the update dialog, with MarketOpenListener on the positive action and CancelListener on
 * cancel. On cancel, invokeCheck calls loadPrefs, which loads preferences asynchronously and hands
 * them to RootCheckPrefsCallback. A declined update therefore still leads to the root check.
 */
package ru.raltenor.ux;

import ru.raltenor.R;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.PrefsExchanger;
import ru.raltenor.utils.project.PrefsMain;

public class UpdateDialogRunnable implements Runnable
{
	public final CheckVersionPrefsExchangerCallback callback;

	public UpdateDialogRunnable( CheckVersionPrefsExchangerCallback callback )
	{
		this.callback = callback;
	}

	@Override
	public void run()
	{
		// run is posted by showUpdateDialog through runOnUiThread, so these resource reads and the
		// dialog happen on the UI thread.
		String title = CheckVersionPrefsExchangerCallback.getActivity( callback ).getString( R.string.obnovlenie );
		String message = CheckVersionPrefsExchangerCallback.getActivity( callback ).getString( R.string.dostupna_novaya_versiya );
		MarketOpenListener successListener = new MarketOpenListener( this );
		CancelListener cancelListener = new CancelListener( this );
		AlertDialogUtils.show( CheckVersionPrefsExchangerCallback.getActivity( callback ), title, message, successListener, cancelListener );
	}

	public static void invokeCheck( UpdateDialogRunnable runnable )
	{
		runnable.loadPrefs();
	}

	public final void loadPrefs()
	{
		PrefsExchanger exchanger = PrefsMain.getExchanger();
		exchanger.getPrefsAsync( CheckVersionPrefsExchangerCallback.getActivity( callback ), new RootCheckPrefsCallback( this ) );
	}

}
