/*
 * When the update dialog is cancelled and its activity is not finishing, reruns the check through
 * the owner, which loads preferences and starts the root check.
 */
package ru.raltenor.ux;

import ru.raltenor.ui.AlertDialogFragment;

public class CancelListener implements AlertDialogFragment.OnCancelListener
{
	public final UpdateDialogRunnable owner;

	public CancelListener( UpdateDialogRunnable owner )
	{
		this.owner = owner;
	}

	@Override
	public void onCancel()
	{
		if( !CheckVersionPrefsExchangerCallback.getActivity( owner.callback ).isFinishing() )
		{
			UpdateDialogRunnable.invokeCheck( owner );
		}
	}

}
