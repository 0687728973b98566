/*
 * On the update dialog's positive action, builds an ACTION_VIEW intent for the app's market
 * details URI and starts it through a chooser titled with R.string.skachat_obnovlenie, using the
 * activity reached through the owner's callback.
 */
package ru.raltenor.ux;

import android.content.Intent;
import android.net.Uri;

import ru.raltenor.R;
import ru.raltenor.ui.AlertDialogFragment;

public class MarketOpenListener implements AlertDialogFragment.OnSuccessListener
{
	public final UpdateDialogRunnable owner;

	public MarketOpenListener( UpdateDialogRunnable owner )
	{
		this.owner = owner;
	}

	@Override
	public void onSuccess()
	{
		final Intent i = new Intent( Intent.ACTION_VIEW );
		i.setData( Uri.parse( "market://details?id=ru.raltenor" ) );
		CheckVersionPrefsExchangerCallback.getActivity( owner.callback ).startActivity(Intent.createChooser(i, CheckVersionPrefsExchangerCallback.getActivity( owner.callback ).getString( R.string.skachat_obnovlenie )));
	}

}
