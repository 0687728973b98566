/*
 * Shows a paged screen for choosing one of the user's accounts. start() puts the optional
 * parameters into the launching intent as JSON, together with the tag id. onCreate reads both back
 * and calls prepare() on the parameters; when none were passed it uses a fresh default object. The
 * pager adapter builds a SelectOurAccountFragment for each page and hands each one the shared
 * params and tagId. The screen closes itself once a child activity started with
 * params.targetActivityRequestCode returns RESULT_OK.
 */
package ru.raltenor.ux.ib.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsAccItem;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.pay.opers.card2card.SelectOurAccountFragment;

public class AccountChooseActivity extends SessionBaseFragmentActivity {
    public static final String TAG = AccountChooseActivity.class.getSimpleName();

    public static final String EXTRA_ACCOUNT_CHOOSE_PARAMS = "extra_account_choose_params";

    public static final String EXTRA_TAG_ID = "extra_tag_id";

    public static final String EXTRA_RESULT = "extra_result";

    /**
     * A null params adds no JSON extra, so onCreate falls back to a default AccountChooseParams.
     */
    public static void start(Context context, int tagId, AccountChooseParams params) {
        Intent intent = new Intent(context, AccountChooseActivity.class);
        Gson gson = ParserUtils.newGson();
        if (params != null) {
            intent.putExtra(EXTRA_ACCOUNT_CHOOSE_PARAMS, gson.toJson(params));
        }
        intent.putExtra(EXTRA_TAG_ID, tagId);
        context.startActivity(intent);
    }

    /**
     * One object shared by every page; getItem writes accountType into it before each fragment is
     * created.
     */
    public AccountChooseParams params;

    public int tagId;

    public AccsAccItem acc;

    @Override
    public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
        super.onBaseActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for the request code named in params closes this screen; other results
        // go only to super.
        if (resultCode == Activity.RESULT_OK && requestCode == params.targetActivityRequestCode) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        acc = null;

        setContentView(R.layout.activity_perevod_account);
        AccountPagerAdapter adapter = new AccountPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        setPageIndicator(R.id.pager_indicator);
        getPageIndicator().setViewPager(pager);
        setFlurryPageChangeListener(pager);

        Gson gson = ParserUtils.newGson();
        if (getIntent().hasExtra(EXTRA_TAG_ID)) {
            // The 0 default is never used because hasExtra guards the read; without the extra,
            // tagId keeps its field default of 0.
            tagId = getIntent().getIntExtra(EXTRA_TAG_ID, 0);
        }
        if (getIntent().hasExtra(EXTRA_ACCOUNT_CHOOSE_PARAMS)) {
            params = gson.fromJson(getIntent().getStringExtra(EXTRA_ACCOUNT_CHOOSE_PARAMS), AccountChooseParams.class);
        } else {
            params = new AccountChooseParams();
        }
        // prepare() runs on both the parsed and the default parameters, and it runs before
        // titleText is read below.
        params.prepare();

        if (!TextUtils.isEmpty(params.titleText)) {
            setTitle(params.titleText);
        }
    }

    public class AccountPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds one title resource per page index; getPageTitle wraps with modulo, so index 4
         * reuses the title of index 0.
         */
        public final int[] tabTitles = { R.string.kartochnie__scheta, R.string.tekuschie_scheta__intenternet, R.string.prochie__tekuschie_scheta,
                R.string.depositnie__scheta };
        /**
         * Only the first page is shown until setCount raises this value.
         */
        public int pageCount = 1;

        public AccountPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(final int position) {
            Fragment fragment = null;
            switch (position) {
            case 0:
                fragment = SelectOurAccountFragment.newInstance(params, tagId);
                break;
            case 1:
                params.accountType = 2;
                fragment = SelectOurAccountFragment.newInstance(params, tagId);
                break;
            case 2:
                params.accountType = 4;
                fragment = SelectOurAccountFragment.newInstance(params, tagId);
                break;
            case 3:
                params.accountType = 3;
                fragment = SelectOurAccountFragment.newInstance(params, tagId);
                break;
            }
            return fragment;
        }

        public void setCount(int count) {
            // Counts outside 1..10 are silently ignored, so setCount(0) or setCount(11) leaves
            // pageCount unchanged and the pager is not notified.
            if (count > 0 && count <= 10) {
                pageCount = count;
                notifyDataSetChanged();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles[position % tabTitles.length]);
        }
    }
}
