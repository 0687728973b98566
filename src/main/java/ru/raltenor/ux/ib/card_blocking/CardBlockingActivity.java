package ru.raltenor.ux.ib.card_blocking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Card blocking, opened from the card's actions: on phones the list of block causes (each opens
 * its own screen for result), on tablets the representation with causes and details side by side.
 * A completed confirmation closes it.
 */
public class CardBlockingActivity extends SessionBaseFragmentActivity {

	public static final String TAG = CardBlockingActivity.class.getSimpleName();

	public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";

	public static void start(Context context, AccsCardItem cardItem) {
		Intent intent = new Intent(context, CardBlockingActivity.class);
		intent.putExtra(EXTRA_ACCS_CARD_ITEM, cardItem);
		context.startActivity(intent);
	}

	@Override
	public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
		super.onBaseActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;
		if (resultCode == RESULT_OK && "ACTION_CONFIRM_COMPLETE".equals(data.getAction())) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardblocking);

		AccsCardItem cardItem = (AccsCardItem) getIntent().getSerializableExtra(EXTRA_ACCS_CARD_ITEM);
		if (finishIfEmpty(cardItem))
			return;

		if (getSupportFragmentManager().findFragmentById(R.id.fragment_Content) == null) {
			Fragment fragment = isTablet()
					? CardBlockingRepresentationFragment.newInstance(cardItem)
					: CardBlockingCausesPhoneFragment.newInstance(cardItem);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_Content, fragment);
			ft.commit();
		}
	}
}
