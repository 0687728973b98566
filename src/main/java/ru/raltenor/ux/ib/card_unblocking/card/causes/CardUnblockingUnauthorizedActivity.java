/*
 * Activity that hosts the unblocking form for a card blocked over unauthorized use, started for a
 * result by the caller. onCreate reads the card and cause from the intent extras. It adds the
 * phone form fragment once. When a later screen returns RESULT_OK with the ACTION_CONFIRM_COMPLETE
 * action, it passes that action back to its own caller and closes.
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

public class CardUnblockingUnauthorizedActivity extends SessionBaseFragmentActivity
{
    public static final String TAG = CardUnblockingUnauthorizedActivity.class.getSimpleName();

    public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
    /**
     * These intent keys are separate from the fragment's argument keys; the objects are re-packed
     * through the fragment's buildArgs, so the differing cause key does not clash.
     */
    public static final String EXTRA_CARD_CAUSE = "extra_card_block_cause";

    /**
     * Start only for result
     */
    public static void start(Activity activity, AccsCardItem accsCardItem, PriorInfoCardBlockCause cardCause)
    {
        Intent intent = new Intent(activity, CardUnblockingUnauthorizedActivity.class);
        intent.putExtra(EXTRA_ACCS_CARD_ITEM, accsCardItem);
        intent.putExtra(EXTRA_CARD_CAUSE, cardCause);
        // Request code 1 is fixed and is not checked in onBaseActivityResult.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public void onBaseActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onBaseActivityResult(requestCode, resultCode, data);
        // Results without data are ignored, so the activity stays open.
        if (data == null) return;
        // Only RESULT_OK with the ACTION_CONFIRM_COMPLETE action is relayed as a new intent
        // carrying the same action, and the activity then finishes. Any other result code or
        // action leaves it open.
        switch (resultCode)
        {
            case RESULT_OK:
                if ("ACTION_CONFIRM_COMPLETE".equals(data.getAction()))
                {
                    Intent intent = new Intent();
                    intent.setAction("ACTION_CONFIRM_COMPLETE");
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardunblockingunauthorized);

        AccsCardItem cardItem = readCardItemExtra();
        // The cause may be null; the fragment then keeps a null cardCause and would fail in
        // generateDoc.
        PriorInfoCardBlockCause cardCause = (PriorInfoCardBlockCause) getIntent().getSerializableExtra(EXTRA_CARD_CAUSE);
        // When finishIfEmpty reports true for the card item, onCreate stops before any fragment is
        // added.
        if (finishIfEmpty(cardItem)) return;

        // After recreation the fragment manager already holds the restored fragment, so this check
        // prevents adding a second copy.
        if (!isContentFragmentShown())
            showContentFragment(cardItem, cardCause);
    }

    public final void showContentFragment(AccsCardItem accsCardItem, PriorInfoCardBlockCause cardCause)
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The phone fragment is used here on every device.
        ft.replace(R.id.fragment_Content, CardUnblockingUnauthorizedPhoneFragment.newInstance(accsCardItem, cardCause));
        ft.commit();
    }

    public final AccsCardItem readCardItemExtra()
    {
        return (AccsCardItem) getIntent().getSerializableExtra(EXTRA_ACCS_CARD_ITEM);
    }

    public final boolean isContentFragmentShown()
    {
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentById(R.id.fragment_Content) != null;
    }
}
