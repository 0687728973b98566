/*
 * Hosts the code-generator phone fragment for a card passed in the intent and relays a completed
 * confirmation back to the screen that started it.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class CardBlockingCodeGeneratorActivity extends SessionBaseFragmentActivity {
	public static final String TAG = CardBlockingCodeGeneratorActivity.class.getSimpleName();
	public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
	
	/**
	 * Only the card goes into the intent; the activity is started for a result with request code
	 * 1.
	 */
	public static void start(Activity activity, AccsCardItem cardItem, PriorInfoCardBlockCause cardBlockCause) {
		final Intent intent = new Intent(activity, CardBlockingCodeGeneratorActivity.class);
		intent.putExtra(EXTRA_ACCS_CARD_ITEM, cardItem);
		activity.startActivityForResult(intent, 1);
	}
	
	@Override
	public void onBaseActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onBaseActivityResult(requestCode, resultCode, data);
		// A result without data is ignored.
		if(data == null) {
			return;
		}

		switch (resultCode) {
		case RESULT_OK:
			final String actionCode = data.getAction();
			// A confirmed child result is forwarded with the same action and RESULT_OK, and this
			// activity finishes, so the completion travels back up the chain of screens.
			if("ACTION_CONFIRM_COMPLETE".equals(actionCode)) {
				Intent intent=new Intent();
				intent.setAction("ACTION_CONFIRM_COMPLETE");
				setResult(RESULT_OK,intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardblockingstolen);
		final AccsCardItem cardItem = readCardItem();
		// Stops here when finishIfEmpty reports true for the card read from the intent.
		if(finishIfEmpty(cardItem)) {
			return;
		}
		
		// After recreation the fragment manager restores the content fragment itself, so a new one
		// is added only when the container is empty.
		if(!hasContentFragment()) {
			showCodeGenerator(cardItem);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_cardblockingcodegenerator, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public final void showCodeGenerator(final AccsCardItem cardItem) {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		final Fragment fragment = CardBlockingCodeGeneratorPhoneFragment.newInstance(cardItem);
		// replace removes any fragment already in fragment_Content before adding the generator.
		transaction.replace(R.id.fragment_Content, fragment);
		transaction.commit();
	}

	public final AccsCardItem readCardItem() {
		final Intent intent = getIntent();
		return (AccsCardItem) intent.getSerializableExtra(EXTRA_ACCS_CARD_ITEM);
	}

	public final boolean hasContentFragment() {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		return fragmentManager.findFragmentById(R.id.fragment_Content) != null;
	}

}
