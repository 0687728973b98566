/*
 * Shows a contacts screen. Four social buttons each open a link read from string resources through
 * an ACTION_VIEW intent. The contact button opens ContactsTabletDialogFragment with a title, but
 * only when the fragment is hosted in a BaseFragmentActivity. Views are found through an AQuery
 * bound to the inflated layout, and the three remote-call callbacks do nothing.
 */
package ru.raltenor.ux;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.BaseFragmentUtils;

public class ContactsFragment extends BaseFragment
{
    public static final String TAG = ContactsFragment.class.getSimpleName();

    public static ContactsFragment newInstance()
    {
        ContactsFragment fragment = new ContactsFragment();
        // An empty bundle is set so that getArguments() returns a bundle rather than null.
        fragment.setArguments(new Bundle());

        return fragment;
    }

    /**
     * Bound to this fragment's inflated view in onCreateView; null before that runs.
     */
    public AQuery aq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View frag = inflater.inflate(R.layout.fragment_contacts, container, false);

        // The aq.id(...) calls below look up views inside frag, so they must come after this
        // assignment.
        aq = BaseFragmentUtils.aq(frag);

        aq.id(R.id.ib_vkontakte).clicked(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The same pattern repeats for the next three buttons; only the string resource
                // for the URL differs.
                String url = getString( R.string.link_vkontakte );
                Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                startActivity( i );
            }
        } );

        aq.id(R.id.ib_facebook).clicked(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                String url = getString( R.string.link_facebook );
                Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                startActivity( i );
            }
        } );

        aq.id(R.id.ib_twitter).clicked(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                String url = getString( R.string.link_twitter );
                Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                startActivity( i );
            }
        } );

        aq.id(R.id.ib_gplus).clicked(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                String url = getString( R.string.link_gplus );
                Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                startActivity( i );
            }
        } );

        aq.id(R.id.ib_contact).clicked(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // getActivity() is null when the fragment is detached, and instanceof is false for
                // null, so the click then does nothing.
                if( getActivity() instanceof BaseFragmentActivity )
                {
                    String title = getString( R.string.svyazatsya_s_bankom );
                    // showDialog also does nothing if the activity is finishing.
                    ContactsTabletDialogFragment.showDialog( ( (BaseFragmentActivity) getActivity() ), title );
                }
            }
        } );

        return frag;
    }

    /**
     * Left empty, as are the next two callbacks: this fragment does not react to remote-call
     * progress or results.
     */
    @Override
    public void onRemoteError(int remoteCallCode, Bundle resultData) {

    }

    @Override
    public void onRemoteFinished(int remoteCallCode, Bundle resultData) {

    }

    @Override
    public void onRemoteRunning(int remoteCallCode, Bundle resultData) {

    }
}
