/*
 * A dialog without a system title bar that shows a caller-given title, an optional close view and
 * a ContactsTabletFragment embedded as a child in R.id.ll_dialogContent. The title travels in the
 * arguments bundle under EXTRA_TITLE, so it is read back in onCreate. createWithTitle builds the
 * instance, and showDialog shows it unless the activity is null or finishing.
 */
package ru.raltenor.ux;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragmentActivity;

public class ContactsTabletDialogFragment extends DialogFragment
{
	public static final String EXTRA_TITLE = "EXTRA_TITLE";

	/**
	 * Stays empty when the arguments carry no EXTRA_TITLE.
	 */
	public String title = "";

	public static DialogFragment createWithTitle( String title )
	{
		ContactsTabletDialogFragment fragment = new ContactsTabletDialogFragment();

		Bundle arguments = new Bundle();
		arguments.putString( EXTRA_TITLE, title );
		fragment.setArguments( arguments );

		fragment.setStyle( DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment );

		return fragment;
	}

	public static void showDialog( BaseFragmentActivity a, String title )
	{
		if( a != null && !a.isFinishing() )
		{
			FragmentManager fragmentManager = a.getSupportFragmentManager();
			DialogFragment fragment = ContactsTabletDialogFragment.createWithTitle( title );
			fragment.show( fragmentManager, null );
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// createWithTitle always puts this key, so for instances it builds the title is taken from
		// the arguments.
		if( getArguments().containsKey( EXTRA_TITLE ) )
		{
			title = getArguments().getString( EXTRA_TITLE );
		}
	}

	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState )
	{
		Dialog dialog = super.onCreateDialog( savedInstanceState );
		// Touching outside the dialog also dismisses it, besides the close view.
		dialog.setCanceledOnTouchOutside( true );

		return dialog;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View v = inflater.inflate( R.layout.fragment_contacts_dialog_fragmentholder, container, false );

		View closeView = v.findViewById( R.id.tv_fragmentDialogClose );
		// The close view is optional in the layout; when present it is made visible and dismisses
		// the dialog on click.
		if( closeView != null )
		{
			closeView.setVisibility( View.VISIBLE );
			closeView.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					dismiss();
				}
			} );
		}

		TextView titleTv = (TextView) v.findViewById( R.id.tv_fragmentDialogTitle );
		titleTv.setText( title );

		// Runs on each onCreateView; replace rather than add keeps a single child fragment in the
		// container.
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		ContactsTabletFragment fragment = (ContactsTabletFragment) ContactsTabletFragment.newInstance();
		int containerId = R.id.ll_dialogContent;
		transaction.replace( containerId, fragment );
		// Commits even if the host's state has already been saved, where commit() would throw.
		transaction.commitAllowingStateLoss();

		return v;
	}

}
