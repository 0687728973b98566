/*
 * Shows the payments screen as a two-page ViewPager with a page indicator starting at page 0. Page
 * 0 holds PayFragment, page 1 a PayActionsFragment limited to a fixed list of doc types with no
 * receiver, category or reg id, and any other index gets an empty fragment.
 */
package ru.raltenor.ux.ib.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.raltenor.R;
import ru.raltenor.service.DocType;
import ru.raltenor.discounts.ux.base.BlankFragment;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class PayActivity extends SessionBaseFragmentActivity {

    public static final String TAG = PayActivity.class.getSimpleName();

    public static void start(Context context) {
        Intent intent = new Intent(context, PayActivity.class);
        context.startActivity(intent);
    }

    public ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay);

        PayPagerAdapter pagerAdapter = new PayPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        setPageIndicator(R.id.pager_indicator);
        getPageIndicator().setViewPager(pager, 0);
        setFlurryPageChangeListener(pager);
    }

    public class PayPagerAdapter extends FragmentPagerAdapter {

        /**
         * The length of this array sets the page count, so adding a title adds a page that getItem
         * must also handle.
         */
        public final int[] titleResIds = {
                R.string.plateji_tab,
                R.string.operacii_tab};

        public PayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titleResIds.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array, e.g. position 3 with two titles gives
            // title 1.
            return getString(titleResIds[position % titleResIds.length]);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = PayFragment.newInstance();
                    break;
                case 1:
                    // Null receiver, category and reg id leave those keys out of the arguments, so
                    // only the seven doc types filter the actions.
                    fragment = PayActionsFragment.newInstance(null, null, null,
                            DocType.IB_PAY_RUB, DocType.IB_OUR_ACC_TRANSFER, DocType.IB_CARD_PAY,
                            DocType.IB_INSIDE_PAY_RUB, DocType.IB_CARD2CARD,
                            DocType.IB_C2C_FAST_PAY,
                            DocType.IB_WESTERN_UNION);
                    break;
                default:
                    fragment = new BlankFragment();
                    break;
            }

            return fragment;
        }
    }

}
