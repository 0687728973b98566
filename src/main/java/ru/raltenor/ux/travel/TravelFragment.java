/*
 * Fragment for the travel offer screen. Its bank button loads the stored login response and opens
 * the internet bank site, with the login appended, through a chooser. Its travel button, and on
 * tablets also tv_next, opens the travel site. On tablets the heading is filled from an HTML
 * string. The remote command callbacks do nothing.
 */
package ru.raltenor.ux.travel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;

public class TravelFragment extends BaseFragment {

    public static final String TAG = TravelFragment.class.getSimpleName();

    public AQuery aquery;

    public TravelFragment() {
    }

    /**
     * The arguments bundle stays empty; it is set only so the fragment has arguments.
     */
    public static TravelFragment newInstance() {
        TravelFragment fragment = new TravelFragment();
        final Bundle arguments = new Bundle();
        // set arguments
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_travel,
                container, false);

        setHasOptionsMenu(true);

        // The AQuery wrapper is bound to the inflated view so the id lookups below find views in
        // this layout.
        aquery = BaseFragmentUtils.aq(view);

        aquery.id(R.id.bt_enterIb).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login response comes back in a callback, so the work moves to the UI thread
                // and is skipped when the activity is gone or the fragment is no longer added.
                RaltenorContract.Ticket.getTicket(getActivity(), new RaltenorContract.Ticket.Callback<LoginResponse>() {
                    @Override
                    public void callbackInBackground(Context context, final LoginResponse loginResponse) {
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        String login;
                                        // A null or empty login becomes "", so the URL is the bank
                                        // site string alone; a login of "abc" gives that string
                                        // followed by "abc".
                                        if (TextUtils.isEmpty(login = loginResponse.login)) {
                                            login = "";
                                        }
                                        intent.setData(Uri.parse(getString(R.string.url_site_ibank) + login));
                                        // The chooser is started only when some app can handle the
                                        // URL, using request code 0.
                                        if (intent.resolveActivity(TravelFragment.this.getActivity().getPackageManager()) != null) {
                                            getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.internet_bank)), 0);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

        // One listener is shared by bt_nextEx and, on tablets, tv_next.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.url_site_travel)));
                getActivity().startActivity(Intent.createChooser(intent, getString(R.string.splanirovat_puteshestvie_na_saite)));
            }
        };

        aquery.id(R.id.bt_nextEx).clicked(clickListener);

        if (isTablet()) {
            // Html.fromHtml turns the string resource into styled text for the tablet heading.
            aquery.id(R.id.tv_enterIb).getTextView().setText(Html.fromHtml(getString(R.string.travel_zagalovok)));
            aquery.id(R.id.tv_next).clicked(clickListener);
        }


        return view;
    }

    @Override
    public void onRemoteRunning(int commandCode, Bundle args) {
    }


    @Override
    public void onRemoteFinished(int commandCode, Bundle args) {
    }

    @Override
    public void onRemoteError(int commandCode, Bundle args) {
    }
}
