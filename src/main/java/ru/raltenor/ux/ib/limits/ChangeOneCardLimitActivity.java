/*
 * Hosts ChangeOneCardLimitFragment in the shared fragment-holder layout. start packs the card
 * item, card limit, card ids and an optional icon and account type into an Intent. onCreate reads
 * them back, sets the action bar icon if one was given, and adds the fragment only on first
 * creation.
 */
package ru.raltenor.ux.ib.limits;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.CardLimit;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class ChangeOneCardLimitActivity extends SessionBaseFragmentActivity {

    public static final String EXTRA_ACCOUNT_TYPE = "extra_account_type";
    public static final String EXTRA_ICON_ID = "extra_icon_id";
    public static final String EXTRA_CARD_ITEM = "extra_card_item";
    public static final String EXTRA_CARD_LIMIT = "extra_card_limit";
    public static final String EXTRA_CARDS_IDS = "extra_cards_ids";
    public AccsCardItem cardItem;
    public long[] cardsIds;
    public static final String TAG = ChangeOneCardLimitActivity.class.getSimpleName();

    /**
     * iconId and accountType are added only when non-null, so onCreate can use hasExtra to tell
     * whether they were given.
     */
    public static void start(Context context, AccsCardItem cardItem, long[] cardsIds,
            CardLimit cardLimit, Integer accountType, Integer iconId) {
        Intent intent = new Intent(context, ChangeOneCardLimitActivity.class);
        intent.putExtra(EXTRA_CARD_ITEM, cardItem);
        intent.putExtra(EXTRA_CARD_LIMIT, cardLimit);
        intent.putExtra(EXTRA_CARDS_IDS, cardsIds);
        if (iconId != null) {
            intent.putExtra(EXTRA_ICON_ID, iconId);
        }
        if (accountType != null) {
            intent.putExtra(EXTRA_ACCOUNT_TYPE, accountType);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_ICON_ID)) {
            int iconId = intent.getIntExtra(EXTRA_ICON_ID, R.drawable.ic_menu_default);
            getSupportActionBar().setIcon(iconId);
        }
        // Stays 0 when no account type was passed.
        int accountType = 0;
        if (intent.hasExtra(EXTRA_ACCOUNT_TYPE)) {
            accountType = intent.getIntExtra(EXTRA_ACCOUNT_TYPE, 0);
        }
        // The layout must be set before the transaction, because it supplies the fragment_Content
        // container.
        setContentView(R.layout.activity_fragmentholder);
        cardItem = (AccsCardItem) intent.getSerializableExtra(EXTRA_CARD_ITEM);
        cardsIds = intent.getLongArrayExtra(EXTRA_CARDS_IDS);
        CardLimit cardLimit = (CardLimit) intent.getSerializableExtra(EXTRA_CARD_LIMIT);

        // When finishIfEmpty returns true, onCreate stops here and no fragment is added.
        if (finishIfEmpty(cardItem, "CardItem is empty")) {
            return;
        }

        // On recreation the fragment manager restores the earlier fragment, so replacing it again
        // would discard its state.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_Content,
                ChangeOneCardLimitFragment.newInstance(cardItem, cardsIds, cardLimit, accountType));
        ft.commit();
    }
}
