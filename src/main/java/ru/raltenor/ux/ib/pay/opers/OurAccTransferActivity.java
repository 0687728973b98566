/*
 * Screen for a transfer between the user's own accounts. start packs an optional debit account,
 * credit account and amount into the intent. onCreate reads them back and builds a two-tab pager
 * whose indicator opens at EXTRA_PAGE. The first tab is the transfer form prefilled with those
 * values; the second is the operations list for DocType.IB_OUR_ACC_TRANSFER.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.raltenor.R;
import ru.raltenor.service.DocType;
import ru.raltenor.discounts.ux.base.BlankFragment;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.pay.PayActionsFragment;

/**
 * transfer between own accounts activity
 */
public class OurAccTransferActivity extends SessionBaseFragmentActivity {


    /**
     * Debit acc
     */
    public static final String EXTRA_ACCOUNT_DEBIT = "extra_account_debit";

    /**
     * Credit acc
     */
    public static final String EXTRA_ACCOUNT_CREDIT = "extra_account_credit";

    /**
     * Amount
     */
    public static final String EXTRA_AMOUNT = "extra_amount";

    /**
     * Index of the tab shown first; it defaults to 0, the transfer form.
     */
    public static final String EXTRA_PAGE = "EXTRA_PAGE";

    private String debitAccount;
    private String creditAccount;
    /**
     * Stays null when no amount was passed, so the form gets null rather than 0.
     */
    private Double amount;

    /**
     * @param context - activity context
     * @param sender - debit account
     * @param receiver - credit account
     * @param amount - transfer amount
     */
    public static void start(Context context, String sender, String receiver, Double amount) {
        Intent intent = new Intent(context, OurAccTransferActivity.class);

        // Null or empty accounts are left out of the intent, so the matching fields stay null in
        // onCreate.
        if (!TextUtils.isEmpty(sender))
            intent.putExtra(EXTRA_ACCOUNT_DEBIT, sender);

        if (!TextUtils.isEmpty(receiver))
            intent.putExtra(EXTRA_ACCOUNT_CREDIT, receiver);

        if (amount != null)
            intent.putExtra(EXTRA_AMOUNT, amount);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ouracctransfer);

        if (getIntent().hasExtra(EXTRA_ACCOUNT_DEBIT)) {
            this.debitAccount = getIntent().getStringExtra(EXTRA_ACCOUNT_DEBIT);
        }

        if (getIntent().hasExtra(EXTRA_ACCOUNT_CREDIT)) {
            this.creditAccount = getIntent().getStringExtra(EXTRA_ACCOUNT_CREDIT);
        }

        if (getIntent().hasExtra(EXTRA_AMOUNT)) {
            // The 0 default is never used, because the extra's presence is checked first.
            this.amount = getIntent().getDoubleExtra(EXTRA_AMOUNT, 0);
        }

        TabsAdapter tabsAdapter = new TabsAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) this.findViewById(R.id.pager);
        pager.setAdapter(tabsAdapter);
        this.setPageIndicator(R.id.pager_indicator);
        // Binding the indicator with the start page selects that tab when the screen opens.
        this.getPageIndicator().setViewPager(pager, this.getIntent().getIntExtra(EXTRA_PAGE, 0));

        this.setFlurryPageChangeListener(pager);
    }

    class TabsAdapter extends FragmentPagerAdapter {

        /**
         * The order of the titles fixes the page indices that getItem switches on.
         */
        final int[] tabTitles = {R.string.document_tab, R.string.operacii_tab};

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return this.tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int index) {
            // The modulo keeps a non-negative index inside the two titles, e.g. index 3 shows the
            // second title.
            return getString(this.tabTitles[index % this.tabTitles.length]);
        }

        @Override
        public Fragment getItem(int index) {
            // Index 0 is the form and index 1 the operations list; any other result falls through
            // to a BlankFragment.
            switch (index % this.tabTitles.length) {
                case 0:
                    return OurAccTransferFragment.newInstance(debitAccount, creditAccount, amount);
                case 1:
                    // Shows operations of the own-account transfer type with no other filter
                    // arguments, and hides the templates button.
                    return PayActionsFragment.newInstance(null, null, null, DocType.IB_OUR_ACC_TRANSFER)
                            .setVisibilityButtonShablony(View.GONE);
                default:
                    break;
            }
            return new BlankFragment();
        }

    }

}
