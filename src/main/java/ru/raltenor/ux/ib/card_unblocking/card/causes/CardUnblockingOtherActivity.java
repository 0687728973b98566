/*
 * Hosts the other-cause unblocking form and passes its confirmation outcome back to the screen
 * that started it. start packs the card and the cause into the intent. onCreate unpacks them and
 * adds the phone form fragment only when the content container is empty. onBaseActivityResult
 * finishes this screen with RESULT_OK once a later step reports completion.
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

public class CardUnblockingOtherActivity extends SessionBaseFragmentActivity {
	public static final String TAG = CardUnblockingOtherActivity.class.getSimpleName();

	public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
	public static final String EXTRA_CARD_CAUSE = "extra_card_block_cause";

	public static void start(Activity activity, AccsCardItem cardItem, PriorInfoCardBlockCause cardCause) {
		Intent intent = new Intent(activity, CardUnblockingOtherActivity.class);
		intent.putExtra(EXTRA_ACCS_CARD_ITEM, cardItem);
		intent.putExtra(EXTRA_CARD_CAUSE, cardCause);
		// Started for a result so that the completion reported by onBaseActivityResult can travel
		// back to the caller.
		activity.startActivityForResult(intent, 1);
	}

	@Override
	public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
		super.onBaseActivityResult(requestCode, resultCode, data);

		// A result with no intent, a non-OK code, or any action other than ACTION_CONFIRM_COMPLETE
		// leaves this screen open.
		if (data == null) {
			return;
		}

		if (resultCode == Activity.RESULT_OK) {
			if ("ACTION_CONFIRM_COMPLETE".equals(data.getAction())) {
				// The completion action is copied into a new intent, so the caller can test it the
				// same way this method does.
				Intent intent = new Intent();
				intent.setAction("ACTION_CONFIRM_COMPLETE");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardunblockingstolen);

		AccsCardItem cardItem = readCardItem();
		PriorInfoCardBlockCause cardCause = (PriorInfoCardBlockCause) getIntent().getSerializableExtra(EXTRA_CARD_CAUSE);

		// If finishIfEmpty returns true for the card, onCreate stops before any fragment is added.
		// The cause is not checked here and may reach the fragment as null.
		if (finishIfEmpty(cardItem))
			return;

		// After recreation the fragment manager already holds the restored fragment; skipping this
		// step keeps that form and its state instead of replacing it with a fresh one.
		if (!hasContentFragment()) {
			showContentFragment(cardItem, cardCause);
		}

	};

	public final void showContentFragment(AccsCardItem cardItem, PriorInfoCardBlockCause cardCause) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		CardUnblockingOtherFragment fragment;

		fragment = CardUnblockingOtherPhoneFragment.newInstance(cardItem, cardCause);

		ft.replace(R.id.fragment_Content, fragment);
		ft.commit();
	}

	public final AccsCardItem readCardItem() {
		return (AccsCardItem) getIntent().getSerializableExtra(EXTRA_ACCS_CARD_ITEM);
	}

	public final boolean hasContentFragment() {
		FragmentManager fm = getSupportFragmentManager();
		return fm.findFragmentById(R.id.fragment_Content) != null;
	}
}
