/*
 * Hosts the choice of a currency to convert, reading an optional AccountChecker and a
 * multi-deposit flag from the launching Intent. Under either Raltenor theme it shows a two-tab
 * pager of the rate list and conversion operations. Otherwise it hides the pager views and places
 * one ConversionSelectFragment in fragment_Content.
 */
package ru.raltenor.ux.ib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import ru.raltenor.R;
import ru.raltenor.service.DocType;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.ConversionSelectFragment.AccountChecker;
import ru.raltenor.ux.ib.ConversionSelectFragment.AccountCheckerMultiCurrency;
import ru.raltenor.ux.ib.pay.PayActionsFragment;

/**
 * Lists currencies to convert. With the Raltenor themes it shows a pager of rates and operations.
 * Otherwise it shows a single selection fragment.
 */
public class ConversionSelectActivity extends SessionBaseFragmentActivity {
    public static final String EXTRA_ACCOUNT_CHECKER = "extra_account_checker";
    public static final String EXTRA_MULTI_DEPOSIT = "extra_multi_deposit";
    /**
     * 1
     */
    public static final int TAG_CURR = 1;
    /**
     * Stays null when the Intent carries no checker; the start methods here always supply one.
     */
    public AccountChecker accountChecker;
    /**
     * Neither start method puts EXTRA_MULTI_DEPOSIT, so the flag stays false unless a caller adds
     * that extra itself.
     */
    public boolean multiDeposit = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversion_select);
        if (getIntent().hasExtra(EXTRA_ACCOUNT_CHECKER)) {
            accountChecker = (AccountChecker) getIntent().getExtras().getSerializable(EXTRA_ACCOUNT_CHECKER);
        }
        if (getIntent().hasExtra(EXTRA_MULTI_DEPOSIT)) {
            multiDeposit = getIntent().getBooleanExtra(EXTRA_MULTI_DEPOSIT, false);
        }
        if (isThemeRaltenor() || isThemeRaltenorNoActionBar()) {
            final ConversionPagerAdapter adapter = new ConversionPagerAdapter(getSupportFragmentManager());
            final ViewPager pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(adapter);
            setPageIndicator(R.id.pager_indicator);
            getPageIndicator().setViewPager(pager);
            setFlurryPageChangeListener(pager);
            // A multi-currency checker hides the tab indicator; the pager and its second tab stay
            // in place.
            if (accountChecker instanceof AccountCheckerMultiCurrency) {
                ((View) getPageIndicator()).setVisibility(View.GONE);
            }
        } else {
            // The pager views are looked up with null checks, so a layout that lacks them still
            // reaches the single-fragment path.
            final View pageIndicator = findViewById(R.id.pager_indicator);
            if (pageIndicator != null) {
                pageIndicator.setVisibility(View.GONE);
            }
            final View pagerView = findViewById(R.id.pager);
            if (pagerView != null) {
                pagerView.setVisibility(View.GONE);
            }
            // Only this path passes multiDeposit to the selection fragment; the pager's first tab
            // uses the checker alone.
            final Fragment fragment = ConversionSelectFragment.newInstance(accountChecker, multiDeposit);
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_Content, fragment);
            transaction.commit();
        }
    }

    /**
     * Запуск открытия активити
     * 
     * @param context
     * @param accountChecker
     *            проверка коректности выбора счета
     */
    public static void start(final Context context, final AccountChecker accountChecker) {
        final Intent intent = new Intent(context, ConversionSelectActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_CHECKER, accountChecker);
        context.startActivity(intent);
    }

    /**
     * Запуск открытия активити с {@link ConversionSelectFragment#createAccountChecker()}
     * 
     * @param context
     */
    public static void start(final Context context) {
        // Uses the default checker built by ConversionSelectFragment.createAccountChecker().
        start(context, ConversionSelectFragment.createAccountChecker());
    }

    public class ConversionPagerAdapter extends FragmentPagerAdapter {
        public final int[] titles = { R.string.kursi_valut_tab, R.string.operacii_tab, };

        public ConversionPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(final int position) {
            Fragment newFragment = null;
            // getCount is 2, so only positions 0 and 1 are requested; any other position would
            // return null.
            switch (position) {
            case 0:
                newFragment = ConversionSelectFragment.newInstance(accountChecker);
                break;
            case 1:
                // The operations tab lists IB_CONV_FIX_RATE documents with its templates button
                // hidden.
                final PayActionsFragment f = PayActionsFragment.newInstance(null, null, null, DocType.IB_CONV_FIX_RATE);
                f.setVisibilityButtonShablony(View.GONE);
                newFragment = f;
                break;
            }
            return newFragment;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // The modulo keeps the index inside titles; for example, position 3 maps to title 1.
            return ConversionSelectActivity.this.getString(titles[position % titles.length]);
        }
    }
}
