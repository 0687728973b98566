package ru.raltenor.ux.ib.pay.opers;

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
 * Typical payments on phones: the categories of the chosen region and the operations of type
 * IB_CARD_PAY.
 */
public class TypePayCatActivity extends SessionBaseFragmentActivity {

    public static final String TAG = TypePayCatActivity.class.getSimpleName();

    public static void start(Context context) {
        context.startActivity(new Intent(context, TypePayCatActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_typepayrec);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new TypePayCatPagerAdapter(getSupportFragmentManager()));
        setPageIndicator(R.id.pager_indicator);
        getPageIndicator().setViewPager(pager, 0);
        setFlurryPageChangeListener(pager);
    }

    public class TypePayCatPagerAdapter extends FragmentPagerAdapter {

        public final int[] tabTitles = new int[] {
                R.string.plateji_tab,
                R.string.operacii_tab
        };

        public TypePayCatPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return TypePayCatFragment.newInstance();
                case 1:
                    return PayActionsFragment.newInstance(null, null, null, DocType.IB_CARD_PAY);
                default:
                    return new BlankFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles[position % tabTitles.length]);
        }
    }
}
