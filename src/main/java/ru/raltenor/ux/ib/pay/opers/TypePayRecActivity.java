/*
 * Opens a screen for one payment category and region with two tabs: receivers of that category,
 * and operations on card payments. start carries the calling activity's extras forward and adds
 * the region id, category id and label. onCreate reads them back and leaves early when
 * finishIfEmpty triggers on the category id. Otherwise it sets the action bar title and binds a
 * pager to the page indicator at the tab given by EXTRA_PAGE, default 0.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.raltenor.R;
import ru.raltenor.service.DocType;
import ru.raltenor.discounts.ux.base.BlankFragment;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.pay.PayActionsFragment;

public class TypePayRecActivity extends SessionBaseFragmentActivity {

    public static final String TAG = TypePayRecActivity.class.getSimpleName();

    public static final String EXTRA_REG_ID = "extra_reg_id";
    public static final String EXTRA_CAT_ID = "extra_cat_id";
    public static final String EXTRA_CAT_LABEL = "extra_cat_label";
    public static final String EXTRA_PAGE = "extra_page";
    public Long regId;
    public Long catId;
    public String catLabel;

    /**
     * Extras from the calling activity are copied first and the three values below are put after
     * them, so caller keys with the same names are overwritten. A context that is not an activity
     * gets only the three values.
     */
    public static void start(Context ctx, String catLabel, long catId, long regId) {
        Intent intent = new Intent(ctx, TypePayRecActivity.class);
        if (ctx instanceof Activity) {
            Intent curIntent = ((Activity) ctx).getIntent();
            if (curIntent.getExtras() != null) {
                intent.putExtras(((Activity) ctx).getIntent().getExtras());
            }
        }
        intent.putExtra(EXTRA_REG_ID, regId);
        intent.putExtra(EXTRA_CAT_ID, catId);
        intent.putExtra(EXTRA_CAT_LABEL, catLabel);

        ctx.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_typepayrec);
        Bundle extras = getIntent().getExtras();
        // A launch without extras is treated as an empty bundle, so all ids stay null.
        if (extras == null) extras = new Bundle();

        catLabel = extras.getString(EXTRA_CAT_LABEL);
        // A missing or empty label becomes empty text at this point.
        if (TextUtils.isEmpty(catLabel)) {
            catLabel = "";
        }


        if (extras.containsKey(EXTRA_REG_ID))
            regId = extras.getLong(EXTRA_REG_ID);
        if (extras.containsKey(EXTRA_CAT_ID)) {
            catId = extras.getLong(EXTRA_CAT_ID);
        }
        if (extras.containsKey(EXTRA_CAT_LABEL)) {
            catLabel = extras.getString(EXTRA_CAT_LABEL);
        }

        // onCreate stops here when finishIfEmpty returns true for catId, before any title or pager
        // is set up.
        if (finishIfEmpty(catId, "CatId is empty")) return;
        // The two known category labels are matched without regard to case and get titles from
        // their own resources; any other label is shown as it is.
        if (getString(R.string.uslugi_mobilnoy_svyazi).equalsIgnoreCase(catLabel)) {
            getSupportActionBar().setTitle(getString(R.string.mobilnaya_svyaz));
        } else if (getString(R.string.uslugi_stacionarnoy_svyazi).equalsIgnoreCase(catLabel)) {
            getSupportActionBar().setTitle(getString(R.string.stacionarnaya_svyaz));
        } else {
            getSupportActionBar().setTitle(catLabel);
        }
        FragmentManager fm = getSupportFragmentManager();
        TypePayRecPagerAdapter typePayRecPagerAdapter = new TypePayRecPagerAdapter(fm);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(typePayRecPagerAdapter);
        setPageIndicator(R.id.pager_indicator);
        // EXTRA_PAGE selects the opening tab, so 1 opens the operations tab. It may arrive among
        // the caller's extras that start copies over.
        getPageIndicator().setViewPager(viewPager, getIntent().getIntExtra(EXTRA_PAGE, 0));
        setFlurryPageChangeListener(viewPager);

    }


    /**
     * Tab 0 needs regId and catId to be set, since both unbox into long parameters of
     * TypePayRecFragment.newInstance.
     */
    public class TypePayRecPagerAdapter extends FragmentPagerAdapter {

        public final int[] tabTitles = new int[]{
                R.string.poluchateli_tab,
                R.string.operacii_tab
        };

        public TypePayRecPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    TypePayRecFragment typePayRecFragment = TypePayRecFragment.newInstance(getRegId(), getCatId(), getCatLabel());

                    return typePayRecFragment;
                case 1:
                    // No receiver is chosen on this screen, so the operations tab is filtered only
                    // by category and region.
                    PayActionsFragment payActionsFragment = PayActionsFragment.newInstance(null, getCatId(), getRegId(), DocType.IB_CARD_PAY);
                    return payActionsFragment;
                default:
                    return new BlankFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int pageIndex) {
            return getString(tabTitles[pageIndex % tabTitles.length]);
        }

    }


    private Long getRegId() {
        return regId;
    }

    private Long getCatId() {
        return catId;
    }

    private String getCatLabel() {
        return catLabel;
    }
}
