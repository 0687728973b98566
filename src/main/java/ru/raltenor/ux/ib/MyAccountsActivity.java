/*
 * Two-tab pager screen that shows an accounts list page and an actions page. The adapter keeps a
 * reference to the accounts fragment it created last. On a configuration change the activity calls
 * orientationListener; the listener set in onCreate calls refreshAccountsPage, which reloads that
 * accounts fragment.
 */
package ru.raltenor.ux.ib;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.raltenor.R;
import ru.raltenor.discounts.ux.base.BlankFragment;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class MyAccountsActivity extends SessionBaseFragmentActivity {
    @SuppressWarnings("unused")
    public static final String TAG = MyAccountsActivity.class.getSimpleName();

    /**
     * Called from onConfigurationChanged; stays null until onCreate sets it.
     */
    public OnOrientationChangeListener orientationListener;


    public interface OnOrientationChangeListener {
        public void onOrientationChange(boolean landscape);
    }

    public ViewPager viewPager;
    public AccountsPagerAdapter pagerAdapter;


    public class AccountsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Resolved through the outer activity when the adapter is built in onCreate; its length
         * fixes the page count at two.
         */
        public final String[] titles = { getString(R.string.scheta_tab), getString(R.string.operacii_tab) };
        /**
         * Set only by getItem(0); it stays null, and a reload does nothing, when the pager reuses
         * an existing fragment without calling getItem.
         */
        public MyAccountsFragment currentAccountsFragment;

        public AccountsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Static entry point used by the orientation listener; it only forwards to
         * reloadAccountsFragment.
         */
        public static void refreshAccountsPage(AccountsPagerAdapter adapter) {
            adapter.reloadAccountsFragment();
        }

        public final void reloadAccountsFragment() {
            if (currentAccountsFragment != null) {
                currentAccountsFragment.reloadAccounts();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Reset first so that, when the accounts position is rebuilt, the reference does not point to
            // a fragment created earlier.
            if (position == 0) currentAccountsFragment = null;
            switch (position) {
                // The assignment and the return happen together, so the adapter always points at
                // the accounts fragment it created most recently.
                case 0: return currentAccountsFragment = MyAccountsFragment.newInstance();
                case 1: return MyAccountsActionsFragment.newInstance();
            }
            // Positions other than 0 and 1 get an empty fragment.
            return new BlankFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index in range; for example, position 3 maps to titles[1].
            return titles[position % titles.length];
        }
    }


    public static void start(Context c) {
        Intent intent = new Intent(c, MyAccountsActivity.class);
        c.startActivity(intent);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientationListener != null) {
            // The listener set in onCreate ignores this flag and reloads the accounts on either
            // orientation.
            orientationListener.onOrientationChange(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_myaccounts);

        // The adapter is attached before the page indicator is bound to the pager.
        pagerAdapter = new AccountsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager)findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        setPageIndicator(R.id.pager_indicator);
        getPageIndicator().setViewPager(viewPager);

        setFlurryPageChangeListener(viewPager);

        // Registered last, so reloads on a configuration change only happen once the pager is set
        // up.
        setOnOrientationChangeListener(new OnOrientationChangeListener() {
            @Override
            public void onOrientationChange(boolean landscape) {
                if (pagerAdapter != null) {
                    AccountsPagerAdapter.refreshAccountsPage(pagerAdapter);
                }
            }
        });
    }

    public void setOnOrientationChangeListener(OnOrientationChangeListener listener) {
        this.orientationListener = listener;
    }

}
