package ru.raltenor.ux.ib.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.raltenor.R;
import ru.raltenor.discounts.ux.base.BlankFragment;
import ru.raltenor.service.DocType;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * In-bank payments on phones: the menu page and the operations of the two in-bank document types.
 */
public class PayInsideMenuActivity extends SessionBaseFragmentActivity {

    public static final String TAG = PayInsideMenuActivity.class.getSimpleName();

    public static void start(Context context) {
        context.startActivity(new Intent(context, PayInsideMenuActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new InsidePagerAdapter(getSupportFragmentManager()));
        setPageIndicator(R.id.pager_indicator);
        getPageIndicator().setViewPager(pager, 0);
        setFlurryPageChangeListener(pager);
    }

    public class InsidePagerAdapter extends FragmentPagerAdapter {

        public final int[] titleResIds = {
                R.string.plateji_tab,
                R.string.operacii_tab};

        public InsidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titleResIds.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleResIds[position % titleResIds.length]);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return PayInsideMenuFragment.newInstance();
                case 1:
                    return PayActionsFragment.newInstance(null, null, null,
                            DocType.IB_OUR_ACC_TRANSFER, DocType.IB_INSIDE_PAY_RUB);
                default:
                    return new BlankFragment();
            }
        }
    }
}
