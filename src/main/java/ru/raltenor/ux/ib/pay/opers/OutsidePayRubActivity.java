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
import ru.raltenor.io.resp.pay.doc.IbPayRub;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.service.DocType;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.pay.PayActionsFragment;

/**
 * Ruble payment to another bank on phones: the payment form and the IB_PAY_RUB operations.
 */
public class OutsidePayRubActivity extends SessionBaseFragmentActivity {

    public static final String TAG = OutsidePayRubActivity.class.getSimpleName();

    public static final String EXTRA_DOC = "extra_doc";
    public static final String EXTRA_PATTERN = "extra_pattern";

    public IbPayRub doc;
    public IbDocPattern pattern;

    public static void start(Context context) {
        context.startActivity(new Intent(context, OutsidePayRubActivity.class));
    }

    public static void start(Context context, IbPayRub doc, IbDocPattern pattern) {
        Intent intent = new Intent(context, OutsidePayRubActivity.class);
        if (doc != null) intent.putExtra(EXTRA_DOC, ParserUtils.newGson().toJson(doc));
        if (pattern != null) intent.putExtra(EXTRA_PATTERN, ParserUtils.newGson().toJson(pattern));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        if (getIntent().hasExtra(EXTRA_DOC)) {
            doc = ParserUtils.newGson().fromJson(getIntent().getStringExtra(EXTRA_DOC), IbPayRub.class);
        }
        if (getIntent().hasExtra(EXTRA_PATTERN)) {
            pattern = ParserUtils.newGson().fromJson(getIntent().getStringExtra(EXTRA_PATTERN), IbDocPattern.class);
        }

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new OutsidePagerAdapter(getSupportFragmentManager()));
        setPageIndicator(R.id.pager_indicator);
        getPageIndicator().setViewPager(pager, 0);
        setFlurryPageChangeListener(pager);
    }

    public class OutsidePagerAdapter extends FragmentPagerAdapter {

        public final int[] titleIds = {R.string.document_tab, R.string.operacii_tab};

        public OutsidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titleIds.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return OutsidePayRubDetailFragment.newInstance(pattern, doc);
                case 1:
                    return PayActionsFragment.newInstance(null, null, null, DocType.IB_PAY_RUB);
                default:
                    return new BlankFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(titleIds[position % titleIds.length]);
        }
    }
}
