/*
 * Shows one card as a pager with an information page and, unless the screen is opened from
 * settings, an actions page. The params travel as a nested Bundle in the intent and are parsed
 * lazily by getActivityParams. The adapter's fragments and the title both read that cached copy.
 * The activity is started for a result. When a child screen reports a completed confirmation, it
 * passes the same result back to its caller and closes.
 */
package ru.raltenor.ux.ib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseParams;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class CardInfoActivity extends SessionBaseFragmentActivity {

    public static final String EXTRA_PARAMS = "extra_params";

    public ViewPager pager;

    public CardInfoParams params;

    /**
     * Uses request code 202; the overload taking a Fragment routes the result to that fragment
     * instead of the activity.
     */
    public static void start(Activity activity, CardInfoParams params) {
        Intent intent = new Intent(activity, CardInfoActivity.class);
        intent.putExtra(EXTRA_PARAMS, params.toBundle());
        activity.startActivityForResult(intent, 202);
    }

    public class CardInfoPagerAdapter extends FragmentPagerAdapter {

        public CardInfoPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            // Opened from settings the pager holds only the information page; otherwise it holds
            // the information and actions pages.
            return CardInfoActivity.this.params.isFromSettings ? 1 : 2;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return CardInfoFragment.newInstance(getActivityParams());
                // Any position other than 0 gets the actions fragment, which within getCount means
                // position 1.
                default:
                    return CardInfoActionFragment.newInstance(getActivityParams());
            }
        }
    }

    private void setupPager() {
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new CardInfoActivity.CardInfoPagerAdapter());
        setPageIndicator(R.id.pager_indicator);
        getPageIndicator().setViewPager(pager);
        setFlurryPageChangeListener(pager);
    }

    /**
     * Parses the intent only on the first call and then returns the cached copy. It is null when
     * the intent has no EXTRA_PARAMS.
     */
    public CardInfoParams getActivityParams() {
        if (null == params) {
            params = parseParams(getIntent());
        }
        return params;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cardinfo);
        // The layout is set before this check, so a missing params extra finishes the activity
        // after the content is already set.
        if (finishIfEmpty(getActivityParams())) {
            return;
        }

        setupPager();
        setActionBarTitle();
    }

    @Override
    public void onBaseActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onBaseActivityResult(requestCode, responseCode, intent);
        if (intent == null) {
            return;
        }

        // Only a RESULT_OK reply whose action is "ACTION_CONFIRM_COMPLETE" is handled. The same
        // action is sent back to this activity's caller and the screen finishes, so a completed
        // confirmation also closes this screen.
        if (responseCode == Activity.RESULT_OK) {
            if ("ACTION_CONFIRM_COMPLETE".equals(intent.getAction())) {
                Intent result = new Intent();
                result.setAction("ACTION_CONFIRM_COMPLETE");
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        supportInvalidateOptionsMenu();
    }

    public final CardInfoParams parseParams(Intent intent) {
        if (!intent.hasExtra(EXTRA_PARAMS)) {
            return null;
        }
        return BaseParams.fromBundle(intent.getBundleExtra(EXTRA_PARAMS), CardInfoParams.class);
    }

    public final void setActionBarTitle() {
        // Only the last four characters of the card number go into the title: "4276000000001234"
        // becomes "1234", which fills the karta_x string.
        String maskedNumber = getActivityParams().accsCardItem.number;
        maskedNumber = maskedNumber.substring(maskedNumber.length() - 4);
        String title = getString(R.string.karta_x, maskedNumber);
        getSupportActionBar().setTitle(title);
    }

    public static void start(Fragment fragment, CardInfoParams params) {
        Intent intent = new Intent(fragment.getActivity(), CardInfoActivity.class);
        intent.putExtra(EXTRA_PARAMS, params.toBundle());
        fragment.startActivityForResult(intent, 202);
    }
}
