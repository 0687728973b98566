/*
 * Shows one deposit's details in a swipeable pager with an information tab and an operations tab.
 * Callers launch it through the start overloads, which put the deposit, an optional multi-currency
 * deposit and a hide-actions flag into the intent. onCreate reads the deposit and flag back,
 * titles the action bar with the contract number, and attaches the inner adapter to the pager and
 * its page indicator. The adapter checks the flag through isHideActions to decide how many tabs
 * exist, and builds each tab's fragment from the same intent extras.
 */
package ru.raltenor.ux.ib.dep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AbstractAQuery;

import ru.raltenor.R;
import ru.raltenor.io.resp.Deposit;
import ru.raltenor.io.resp.IdepMultiCurrencyDeposit;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class DepDetailsActivity extends SessionBaseFragmentActivity {

    public static final String TAG = DepDetailsActivity.class.getSimpleName();

    public static final String EXTRA_DEPOSIT       = "extra_deposit";
    public static final String EXTRA_MULTI_DEPOSIT = "extra_multi_deposit";
    public static final String EXTRA_HIDE_ACTIONS = "extra_hide_actions";

    /**
     * Passes hideActions as false, so both tabs are shown.
     */
    public static void start(Context context, Deposit deposit) {
        start(context, deposit, false);
    }

    public static void start(Context context, Deposit deposit, boolean isHideActions) {
        Intent intent = new Intent(context, DepDetailsActivity.class);
        intent.putExtra(EXTRA_DEPOSIT, deposit);
        intent.putExtra(EXTRA_HIDE_ACTIONS, isHideActions);
        context.startActivity(intent);
    }

    /**
     * Passes hideActions as false; multiDep travels under EXTRA_MULTI_DEPOSIT.
     */
    public static void start(Context context, Deposit deposit, IdepMultiCurrencyDeposit multiDep) {
        start(context, deposit, multiDep, false);
    }

    /**
     * Unlike the deposit-only overloads, this always puts EXTRA_MULTI_DEPOSIT, even when multiDep
     * is null. So getItem's hasExtra check is true here and the cast yields null.
     */
    public static void start(Context context, Deposit deposit, IdepMultiCurrencyDeposit multiDep, boolean isHideActions) {
        Intent intent = new Intent(context, DepDetailsActivity.class);
        intent.putExtra(EXTRA_DEPOSIT, deposit);
        intent.putExtra(EXTRA_MULTI_DEPOSIT, multiDep);
        intent.putExtra(EXTRA_HIDE_ACTIONS, isHideActions);
        context.startActivity(intent);

    }

    public ViewPager pager;
    /**
     * Read by the adapter through isHideActions, so it must hold the intent's value before the
     * pager asks for its count.
     */
    public boolean   hideActions = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dep_details);   

        AbstractAQuery aq = BaseFragmentActivity.aq(this);      

        Deposit deposit = (Deposit) getIntent().getSerializableExtra(EXTRA_DEPOSIT);
        // If finishIfEmpty returns true, setup stops here, before deposit is dereferenced for the
        // title.
        if(finishIfEmpty(deposit, "Deposit is empty")) 
            return;

        getSupportActionBar().setTitle(getString(R.string.vklad) + " " + deposit.contractNumber);

        // Set before setAdapter below, because getCount reads this flag as soon as the adapter is
        // attached.
        hideActions = getIntent().getBooleanExtra(EXTRA_HIDE_ACTIONS, false);

        aq.id(R.id.pager_indicator).getView().setVisibility(hideActions ? View.GONE : View.VISIBLE);

        aq.id(R.id.pager_indicator).gone();

        FragmentPagerAdapter adapter = new DepDetailsPagerAdapter();
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        setPageIndicator(R.id.pager_indicator);
        getPageIndicator().setViewPager(pager);

        setFlurryPageChangeListener(pager);
    }

    public static boolean isHideActions(DepDetailsActivity a) {
        return a.hideActions;
    }

    public class DepDetailsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Both tab labels are string resource ids, in page order: information first, then
         * operations.
         */
        public final int TITLES[] = {
            R.string.informaciya_tab, R.string.operacii_tab
        };

        public DepDetailsPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            // Hiding actions leaves only the information page. For example, true gives 1 page, and
            // false gives TITLES.length, which is 2.
            return isHideActions(DepDetailsActivity.this) ? 1 : TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Activity activity = DepDetailsActivity.this;
            // The modulo keeps any position inside TITLES, so position 2 maps back to index 0.
            return activity.getString(TITLES[position % TITLES.length]);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result = null;

            // Each call reads the extras from the launching intent again instead of using a field.
            Deposit deposit = (Deposit) getIntent().getSerializableExtra(EXTRA_DEPOSIT);
            IdepMultiCurrencyDeposit multiDep;

            if (getIntent().hasExtra(EXTRA_MULTI_DEPOSIT)) {
                multiDep = (IdepMultiCurrencyDeposit) getIntent().getSerializableExtra(EXTRA_MULTI_DEPOSIT);
            } else
                multiDep = null;

            // Position 0 also gets the hide flag so the information page can react to it. Position
            // 1, the operations page, is only reachable when getCount returns 2.
            switch (position) {
                case 0: {
                    result = DepDetailsFragment.newInstance(deposit, multiDep, isHideActions(DepDetailsActivity.this));
                    break;
                }
                case 1: {
                    result = DepActionsFragment.newInstance(deposit, multiDep);
                    break;
                }
                default:
                    break;
            }
            return result;
        }
    }
}
