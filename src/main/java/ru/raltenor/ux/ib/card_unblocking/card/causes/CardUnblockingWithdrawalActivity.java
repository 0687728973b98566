/*
 * Hosts the card-unblocking withdrawal screen and hands a confirmed result back to its caller.
 * start packs the card item and block cause into the intent and launches for a result. onCreate
 * reads them back and places a CardUnblockingWithdrawalPhoneFragment in the content container.
 * onBaseActivityResult later relays a successful confirmation to the caller and closes this
 * screen.
 */
package ru.raltenor.ux.ib.card_unblocking.card.causes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class CardUnblockingWithdrawalActivity extends SessionBaseFragmentActivity {

    public static final String TAG = CardUnblockingWithdrawalActivity.class.getSimpleName();
    public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
    public static final String EXTRA_CARD_CAUSE = "extra_card_block_cause";

    /**
     * Request code 1 is fixed, so the caller's result handler sees this screen's answer under that
     * code.
     */
    public static void start(Activity activity, AccsCardItem cardItem, PriorInfoCardBlockCause cardBlockCause) {
        Intent intent = new Intent(activity, CardUnblockingWithdrawalActivity.class);
        intent.putExtra(EXTRA_ACCS_CARD_ITEM, cardItem);
        intent.putExtra(EXTRA_CARD_CAUSE, cardBlockCause);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
        super.onBaseActivityResult(requestCode, resultCode, data);

        // A child finished without an intent carries no action to inspect, so nothing is relayed.
        if (data == null) return;

        // Only RESULT_OK with action ACTION_CONFIRM_COMPLETE is forwarded: a new intent with the
        // same action goes back as RESULT_OK and this screen finishes. Any other result leaves the
        // form open so the user can retry.
        if (resultCode == Activity.RESULT_OK && "ACTION_CONFIRM_COMPLETE".equals(data.getAction())) {
            Intent intent = new Intent();
            intent.setAction("ACTION_CONFIRM_COMPLETE");

            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardunblockingwithdrawal);

        AccsCardItem cardItem = readCardItem();
        PriorInfoCardBlockCause cardCause = (PriorInfoCardBlockCause) getIntent().getSerializableExtra(EXTRA_CARD_CAUSE);

        // The fragment reads getCardItem().accountCode when its view is created, so it must not be
        // shown without a card item.
        if (finishIfEmpty(cardItem)) return;

        // After recreation the FragmentManager restores the fragment itself; adding only into an
        // empty container keeps the restored instance instead of replacing it with a fresh one.
        if (!hasContentFragment()) showContentFragment(cardItem, cardCause);
    }

    /**
     * replace removes whatever fragment the container held before adding the new one.
     */
    public final void showContentFragment(AccsCardItem cardItem, PriorInfoCardBlockCause cardCause) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_Content, CardUnblockingWithdrawalPhoneFragment.newInstance(cardItem, cardCause));
        ft.commit();
    }

    public final AccsCardItem readCardItem(){
        return (AccsCardItem) getIntent().getSerializableExtra(EXTRA_ACCS_CARD_ITEM);
    }

    public final boolean hasContentFragment(){
        return getSupportFragmentManager().findFragmentById(R.id.fragment_Content) != null;
    }
}
