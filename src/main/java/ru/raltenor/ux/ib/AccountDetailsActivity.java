/*
 * Hosts the two tabs for one account: an information tab and an actions tab. start packs the
 * account data into an intent. onCreate reads it back into fields, stopping early when the account
 * number is empty, and then builds a ViewPager. The pager adapter creates each tab fragment from
 * those fields, so the fields must be set before setupPager runs.
 */
package ru.raltenor.ux.ib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.raltenor.R;
import ru.raltenor.discounts.ux.base.BlankFragment;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class AccountDetailsActivity extends SessionBaseFragmentActivity {

    public static final String EXTRA_ACCOUNT = "extra_account";
    public static final String EXTRA_ACCOUNT_CURR = "extra_account_curr";
    public static final String EXTRA_ACCOUNT_TYPE = "extra_account_type";
    public static final String EXTRA_IS_ACC_CREDIT = "extra_is_acc_credit";
    public static final String EXTRA_CURRENT_DEBT = "extra_current_debt";
    public static final String EXTRA_ARCHIVED_CARDS_COUNT = "extra_archived_cards_count";
    public static final String EXTRA_ACCOUNT_ACCOUNTABLE = "extra_is_acc_accountable";

    /**
     * Created in setupPager and kept so the pager and page indicator share one adapter.
     */
    public AccountDetailsActivity.AccountPagerAdapter adapter;
    public ViewPager pager;

    public String accountNumber;
    public String accountCurr;
    public int accountType;
    public int isAccCredit;
    public boolean isAccountable;
    public String currentDebt;
    public int archivedCardsCount;

    /**
     * The account number is required: onCreate finishes the activity at once when it is empty.
     */
    public static void start(Activity activity, String accountNumber, int accounttype,
                             String accountCurr,
                             int isAccCredit, String currentDebt, int archivedCardsCount, boolean isAccountable) {
        Intent intent = new Intent(activity, AccountDetailsActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, accountNumber);
        intent.putExtra(EXTRA_ACCOUNT_TYPE, accounttype);
        intent.putExtra(EXTRA_ACCOUNT_CURR, accountCurr);
        intent.putExtra(EXTRA_IS_ACC_CREDIT, isAccCredit);
        intent.putExtra(EXTRA_ACCOUNT_ACCOUNTABLE, isAccountable);
        intent.putExtra(EXTRA_CURRENT_DEBT, currentDebt);
        intent.putExtra(EXTRA_ARCHIVED_CARDS_COUNT, archivedCardsCount);
        activity.startActivity(intent);
    }

    /**
     * These static getters take the activity as their argument and read its fields; the adapter
     * calls them with AccountDetailsActivity.this.
     */
    private static String getAccountNumber(AccountDetailsActivity fragment) {
        return fragment.accountNumber;
    }

    private static int getAccountType(AccountDetailsActivity fragment) {
        return fragment.accountType;
    }

    private static String getAccountCurr(AccountDetailsActivity fragment) {
        return fragment.accountCurr;
    }

    private static int getAccCredit(AccountDetailsActivity fragment) {
        return fragment.isAccCredit;
    }

    private static String getCurrentDebt(AccountDetailsActivity fragment) {
        return fragment.currentDebt;
    }

    private static int getArchivedCardsCount(AccountDetailsActivity fragment) {
        return fragment.archivedCardsCount;
    }

    private static boolean isAccountable(AccountDetailsActivity fragment) {
        return fragment.isAccountable;
    }


    /**
     * Supplies the two pages. getCount is the length of tabTitles, so titles and pages must be
     * kept in step when a tab is added.
     */
    public class AccountPagerAdapter extends FragmentPagerAdapter {

        public final int[] tabTitles = new int[]{R.string.informaciya_tab,
                R.string.operacii_tab};

        public AccountPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the details tab and position 1 the actions tab. The actions tab
            // receives everything except the archived card count and the accountable flag.
            switch (position) {
                case 0:
                    return
                            AccountDetailsFragment.newInstance(getAccountNumber(AccountDetailsActivity.this),
                                    getAccountCurr(AccountDetailsActivity.this),
                                    getAccountType(AccountDetailsActivity.this),
                                    getAccCredit(AccountDetailsActivity.this),
                                    getCurrentDebt(AccountDetailsActivity.this),
                                    getArchivedCardsCount(AccountDetailsActivity.this),
                                    isAccountable(AccountDetailsActivity.this));
                case 1:
                    return
                            ru.raltenor.ux.ib.AccountActionsFragment.newInstance(getAccountNumber(AccountDetailsActivity.this),
                                    getAccountCurr(AccountDetailsActivity.this),
                                    getAccountType(AccountDetailsActivity.this),
                                    getAccCredit(AccountDetailsActivity.this),
                                    getCurrentDebt(AccountDetailsActivity.this));
                // With getCount at 2 the pager asks only for positions 0 and 1; any other position
                // gets an empty fragment.
                default:
                    return new BlankFragment();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are intentionally kept; nothing is destroyed here.
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within the array: with two titles, position 3 maps to
            // index 1.
            return getString(tabTitles[position % tabTitles.length]);
        }

    }

    /**
     * The adapter has to be set on the pager before the indicator is bound to it, because the
     * indicator reads pages and titles from the pager's adapter. The first tab is then selected.
     */
    public final void setupPager() {
        adapter = new AccountDetailsActivity.AccountPagerAdapter();
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        setPageIndicator(R.id.pager_indicator);
        getPageIndicator().setViewPager(pager);
        pager.setCurrentItem(0);
        setFlurryPageChangeListener(pager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read first because onCreate stops here, before any layout is set, when it is empty.
        accountNumber = getIntent().getStringExtra(EXTRA_ACCOUNT);
        if (finishIfEmpty(accountNumber)) {
            return;
        }

        accountCurr = getIntent().getStringExtra(EXTRA_ACCOUNT_CURR);
        // Missing type and credit flag default to -1 here, unlike the 0 that
        // AccountActionsFragment uses when its argument is absent.
        accountType = getIntent().getIntExtra(EXTRA_ACCOUNT_TYPE, -1);
        isAccCredit = getIntent().getIntExtra(EXTRA_IS_ACC_CREDIT, -1);
        isAccountable = getIntent().getBooleanExtra(EXTRA_ACCOUNT_ACCOUNTABLE, false);
        currentDebt = getIntent().getStringExtra(EXTRA_CURRENT_DEBT);
        archivedCardsCount = getIntent().getIntExtra(EXTRA_ARCHIVED_CARDS_COUNT, 0);
        setContentView(R.layout.activity_accountdetails);

        // The title shows only the last four characters of the account number:
        // "40817810000001234567" becomes "*4567" after the account label.
        getSupportActionBar().setTitle(
                getString(R.string.schet) + " *"
                        + accountNumber.substring(accountNumber.length() - 4));

        setupPager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the options menu to be rebuilt each time the screen returns to the foreground.
        supportInvalidateOptionsMenu();
    }
}
