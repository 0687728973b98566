/*
 * Actions page of the accounts screen: two buttons open the SMS list screen and the SMS date
 * selection screen. The fragment ignores all remote operation events and hides every options menu
 * item while it is shown.
 */
package ru.raltenor.ux.ib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.androidquery.AbstractAQuery;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.ib.sms.SmsListActivity;
import ru.raltenor.ux.ib.sms.SmsSelectDateActivity;

public class MyAccountsActionsFragment extends BaseFragment {
    @SuppressWarnings("unused")
    public static final String TAG = MyAccountsActionsFragment.class.getSimpleName();


    public static Fragment newInstance() {
        return new MyAccountsActionsFragment();
    }


    /**
     * This page reacts to no remote operation events, so the running, finished and error callbacks
     * are all empty.
     */
    @Override
    public void onRemoteRunning(int inOperation, Bundle data) {

    }

    @Override
    public void onRemoteFinished(int outOperation, Bundle out) {

    }

    @Override
    public void onRemoteError(int outOperation, Bundle error) {

    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        // The parent adds its items first, so the loop below hides those items too.
        super.onCreateActionBarOptionsMenu(menu, inflater);

        // скрываем все элементы меню
        if (menu != null) {
            // Items are hidden rather than removed, so they stay in the menu but are not visible.
            for (int i=0; i<menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                item.setVisible(false);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_myaccounts_actions, container, false);
        // Registers the fragment for options menu creation, which lets the hiding above take
        // effect.
        setHasOptionsMenu(true);

        AbstractAQuery aq = BaseFragmentUtils.aq(v);

        aq.id(R.id.button_sms_last10).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the SMS list with both extra arguments null.
                SmsListActivity.start(MyAccountsActionsFragment.this.getActivity(), null, null);
            }
        });


        aq.id(R.id.button_sms_zaperiod).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date picker screen, which is where a period for the SMS list is
                // chosen.
                SmsSelectDateActivity.start(MyAccountsActionsFragment.this.getActivity());
            }
        });

        return v;
    }
}
