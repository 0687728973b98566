package ru.raltenor.ux.ib.card_blocking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Phone screen for a broken or damaged card; started for result by the causes list, to which a completed
 * confirmation is passed on so that the whole blocking flow closes.
 */
public class CardBlockingBrokenActivity extends SessionBaseFragmentActivity {

	public static final String TAG = CardBlockingBrokenActivity.class.getSimpleName();

	public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";
	public static final String EXTRA_CARD_BLOCK_CAUSE = "extra_card_block_cause";

	public static void start(Activity context, AccsCardItem cardItem, PriorInfoCardBlockCause priorCause) {
		Intent intent = new Intent(context, CardBlockingBrokenActivity.class);
		intent.putExtra(EXTRA_ACCS_CARD_ITEM, cardItem);
		intent.putExtra(EXTRA_CARD_BLOCK_CAUSE, priorCause);
		context.startActivityForResult(intent, 1);
	}

	@Override
	public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
		super.onBaseActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;
		if (resultCode == RESULT_OK && "ACTION_CONFIRM_COMPLETE".equals(data.getAction())) {
			Intent intent = new Intent();
			intent.setAction("ACTION_CONFIRM_COMPLETE");
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardblockingstolen);

		AccsCardItem cardItem = (AccsCardItem) getIntent().getSerializableExtra(EXTRA_ACCS_CARD_ITEM);
		if (finishIfEmpty(cardItem))
			return;
		PriorInfoCardBlockCause cause = (PriorInfoCardBlockCause) getIntent().getSerializableExtra(EXTRA_CARD_BLOCK_CAUSE);

		if (getSupportFragmentManager().findFragmentById(R.id.fragment_Content) == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_Content, CardBlockingBrokenPhoneFragment.newInstance(cardItem, cause));
			ft.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_cardblockingstolen, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
