package ru.raltenor.ux.ib.pay.opers.westernunion.menu;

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
import ru.raltenor.ux.ib.pay.PayActionsFragment;

/**
 * Western Union on phones: the section menu and the Western Union operations.
 */
public class WesternUnionMenuActivity extends SessionBaseFragmentActivity {

    public static final String TAG = WesternUnionMenuActivity.class.getSimpleName();

    public static void start(Context context) {
        context.startActivity(new Intent(context, WesternUnionMenuActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(R.string.western_union);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new WesternUnionPagerAdapter(getSupportFragmentManager()));
        setPageIndicator(R.id.pager_indicator);
        getPageIndicator().setViewPager(pager, 0);
        setFlurryPageChangeListener(pager);
    }

    public class WesternUnionPagerAdapter extends FragmentPagerAdapter {

        public final int[] titleResIds = {R.string.plateji_tab, R.string.operacii_tab};

        public WesternUnionPagerAdapter(FragmentManager fm) {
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
                    return WesternUnionMenuFragment.newInstance();
                case 1:
                    return PayActionsFragment.newInstance(null, null, null,
                            DocType.IB_WESTERN_UNION, DocType.IB_WESTERN_UNION_PAY);
                default:
                    return new BlankFragment();
            }
        }
    }
}
