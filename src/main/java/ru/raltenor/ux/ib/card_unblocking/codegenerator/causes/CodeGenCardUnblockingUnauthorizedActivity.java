/*
 * Activity that hosts the unblock form for unauthorized card use. onCreate reads the card and
 * cause from the intent and stops setup when finishIfEmpty reports the card as empty. Otherwise it
 * adds the phone form to fragment_Content unless a fragment is already there. When a child
 * activity returns RESULT_OK with the action ACTION_CONFIRM_COMPLETE, it passes that result to its
 * own caller and finishes. start launches it for a result with request code 1.
 */
package ru.raltenor.ux.ib.card_unblocking.codegenerator.causes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Активность с типом документа разблокировка карты, автогенератор
 */
public class CodeGenCardUnblockingUnauthorizedActivity extends SessionBaseFragmentActivity {

    public static final String TAG = CodeGenCardUnblockingUnauthorizedActivity.class.getSimpleName();

    /**
     * Intent extra keys written by start and read in onCreate and readCardItem; they live in the
     * intent, separate from the fragment argument keys.
     */
    public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
    public static final String EXTRA_CARD_CAUSE = "extra_card_block_cause";

    @Override
    public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
        super.onBaseActivityResult(requestCode, resultCode, data);
        // A null result intent carries no action, so it is ignored.
        if (data == null) return;

        // all good, finish activity
        if(resultCode == RESULT_OK && "ACTION_CONFIRM_COMPLETE".equals(data.getAction())) {
            // A new intent with the same action lets this activity's caller see the same
            // completion signal.
            Intent intent = new Intent();
            intent.setAction("ACTION_CONFIRM_COMPLETE");
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codegencardblockingunauthorized);

        final AccsCardItem accsCard = readCardItem();
        // The cause may be null when the extra is absent; it is passed on as is.
        final PriorInfoCardBlockCause cause = (PriorInfoCardBlockCause) getIntent().getSerializableExtra(EXTRA_CARD_CAUSE);
        if (finishIfEmpty(accsCard)) return;

        // if no fragment, show it
        if (!hasFragment()) {
            showFragment(accsCard, cause);
        }
    }

    /**
     * Always creates the phone fragment, and replace removes whatever the container held before.
     */
    public final void showFragment(AccsCardItem cardItem, PriorInfoCardBlockCause cause) {

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();

        final int cont = R.id.fragment_Content;
        final CodeGenCardUnblockingUnauthorizedFragment f =
                CodeGenCardUnblockingUnauthorizedPhoneFragment.newInstance(cardItem, cause);
        ft.replace(cont, f);

        ft.commit();

    }

    /**
     * Lets onCreate skip adding the form when the fragment manager already holds one in the
     * container, for example after recreation.
     */
    public final boolean hasFragment() {
        final FragmentManager fm = getSupportFragmentManager();
        final int cont = R.id.fragment_Content;
        Fragment f = fm.findFragmentById(cont);
        return f != null;
    }

    /**
     * Returns null when the intent has no card extra.
     */
    public final AccsCardItem readCardItem() {
        return (AccsCardItem) getIntent().getSerializableExtra(EXTRA_ACCS_CARD_ITEM);
    }

    /**
     * Puts the card and cause into the intent and starts for a result with request code 1, so the
     * caller's onActivityResult can see the completion result.
     */
    public static void start(Activity ctx, AccsCardItem accsCard, PriorInfoCardBlockCause cause) {
        Intent intent = new Intent(ctx, CodeGenCardUnblockingUnauthorizedActivity.class);
        intent.putExtra(EXTRA_ACCS_CARD_ITEM, accsCard);
        intent.putExtra(EXTRA_CARD_CAUSE, cause);
        ctx.startActivityForResult(intent, 1);
    }
}
