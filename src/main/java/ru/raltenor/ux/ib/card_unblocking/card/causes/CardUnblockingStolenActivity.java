/*
 * Hosts the stolen-card unblocking form and relays a completed confirmation back to its caller.
 * start puts the card and the chosen cause into the intent. onCreate reads them back and adds the
 * phone form fragment only when the content container is empty. onBaseActivityResult closes this
 * screen with RESULT_OK when the result carries the completion action.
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

public class CardUnblockingStolenActivity extends SessionBaseFragmentActivity {
	public static final String TAG = CardUnblockingStolenActivity.class.getSimpleName();

	public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
	public static final String EXTRA_CARD_CAUSE = "extra_card_block_cause";

	/**
	 * Started for a result with request code 1, so that this activity's own RESULT_OK can reach
	 * the launching activity.
	 */
	public static void start(Activity activity, AccsCardItem cardItem, PriorInfoCardBlockCause cardCause) {
		Intent intent = new Intent(activity, CardUnblockingStolenActivity.class);
		intent.putExtra(EXTRA_ACCS_CARD_ITEM, cardItem);
		intent.putExtra(EXTRA_CARD_CAUSE, cardCause);

		activity.startActivityForResult(intent, 1);
	}

	@Override
	public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
		super.onBaseActivityResult(requestCode, resultCode, data);

		// A result without an intent, a non-OK code, or an action other than
		// ACTION_CONFIRM_COMPLETE keeps this screen open.
		if (data == null) {
			return;
		}

		if (resultCode == Activity.RESULT_OK) {
			if ("ACTION_CONFIRM_COMPLETE".equals(data.getAction())) {
				// A fresh intent carries the same completion action upward, so each screen in the
				// chain can check it the same way.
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

		// If finishIfEmpty returns true for the card, no fragment is added. The cause is passed on
		// without a null check.
		if (finishIfEmpty(cardItem))
			return;

		// After recreation the restored fragment already sits in fragment_Content; skipping the
		// add keeps it rather than replacing it with an empty form.
		if (!hasContentFragment()) {
			showContentFragment(cardItem, cardCause);
		}

	};

	public final void showContentFragment(AccsCardItem cardItem, PriorInfoCardBlockCause cardCause) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		CardUnblockingStolenFragment fragment;

		fragment = CardUnblockingStolenPhoneFragment.newInstance(cardItem, cardCause);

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
