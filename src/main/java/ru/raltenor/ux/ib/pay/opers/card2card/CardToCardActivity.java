/*
 * Hosts a card-to-card transfer in a two-page pager: page 0 is CardToCardFragment and page 1 is
 * PayActionsFragment for the IB_CARD2CARD document type. start serializes an optional transfer
 * document and template to JSON in intent extras. onCreate parses them back into card and pattern
 * before building the pager adapter, because getItem reads those fields when it creates page 0.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.doc.IbCard2Card;
import ru.raltenor.io.resp.pay.doc.pattern.IbDocPattern;
import ru.raltenor.service.DocType;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.discounts.ux.base.BlankFragment;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.pay.PayActionsFragment;

public class CardToCardActivity extends SessionBaseFragmentActivity {

    public static final String TAG = CardToCardActivity.class.getSimpleName();

    /**
     * String
     */
    public static final String EXTRA_DOC = "extra_doc";

    /**
     * String
     */
    public static final String EXTRA_PATTERN = "extra_pattern";

    /**
     * Either argument may be null; a null one is left out of the intent, and the matching field
     * then stays null in onCreate.
     */
    public static void start(Context context, IbCard2Card card, IbDocPattern pattern) {
        Intent starter = new Intent(context, CardToCardActivity.class);
        Gson gson = ParserUtils.newGson();
        if (card != null) {
            starter.putExtra(EXTRA_DOC, gson.toJson(card));
        }
        if (pattern != null) {
            starter.putExtra(EXTRA_PATTERN, gson.toJson(pattern));
        }
        context.startActivity(starter);
    }

    /**
     * Opens an empty form: with no extras, card and pattern both stay null.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, CardToCardActivity.class));
    }

    public IbCard2Card card;
    public IbDocPattern pattern;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardtocard);

        // Uses the same ParserUtils Gson as start so the JSON written there is read back with the
        // same settings.
        Gson gson = ParserUtils.newGson();
        if (getIntent().hasExtra(EXTRA_DOC)) {
            String cardJson = getIntent().getStringExtra(EXTRA_DOC);
            card = gson.fromJson(cardJson, IbCard2Card.class);
        }

        if (getIntent().hasExtra(EXTRA_PATTERN)) {
            String patternJson = getIntent().getStringExtra(EXTRA_PATTERN);
            pattern = gson.fromJson(patternJson, IbDocPattern.class);
        }

        CardPagerAdapter adapter = new CardPagerAdapter();

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        setPageIndicator(R.id.pager_indicator);
        // The indicator is bound to the same pager so it follows page changes.
        getPageIndicator().setViewPager(pager);

        setFlurryPageChangeListener(pager);
    }

    public class CardPagerAdapter extends FragmentPagerAdapter {

        public CardPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // getCount is 2, so only positions 0 and 1 are requested; BlankFragment covers any
            // other position.
            switch (position) {
                case 0: {
                    return CardToCardFragment.newInstance(card, pattern);
                }
                case 1: {
                    return createPayActionsFragment();
                }
                default: {
                    return new BlankFragment();
                }
            }
        }

        /**
         * Passes null for the first three arguments and hides the templates button on the actions
         * page.
         */
        public final Fragment createPayActionsFragment() {
            PayActionsFragment fragment =
                    PayActionsFragment.newInstance(null, null, null, DocType.IB_CARD2CARD);
            fragment.setVisibilityButtonShablony(View.GONE);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay in step with the cases handled in getItem.
            return 2;
        }
    }
}
