/*
 * Hosts the statement form for the "other" cause. start puts the card and the chosen cause into
 * the intent. onCreate reads them back and, unless fragment_Content already holds a fragment, adds
 * the phone form built from them. When a child screen returns RESULT_OK with action
 * ACTION_CONFIRM_COMPLETE, the activity hands the same action back to its caller and closes.
 */
package ru.raltenor.ux.ib.card_unblocking.codegenerator.causes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.io.resp.AccsCardItem;
import ru.raltenor.io.resp.PriorInfoCardBlockCause;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 *
 * Генератор кодов. Заявление на разблокировку карты
 *
 * по причине "Другое"
 *
 */
public class CodeGenCardUnblockingOtherActivity extends SessionBaseFragmentActivity {

	@SuppressWarnings("unused")
	public static final String TAG = CodeGenCardUnblockingOtherActivity.class.getSimpleName();

	/**
	 * Обязательный параметр
	 */
	public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";

	/**
	 * Its text differs from the cause key the form fragment reads from its arguments, so the
	 * intent extras cannot be reused as fragment arguments directly.
	 */
	public static final String EXTRA_CARD_CAUSE = "extra_card_block_cause";

	public static void start(Activity act, AccsCardItem accsCardItem, PriorInfoCardBlockCause cause) {
		Intent i = new Intent(act, CodeGenCardUnblockingOtherActivity.class);
		i.putExtra(EXTRA_ACCS_CARD_ITEM, accsCardItem);
		i.putExtra(EXTRA_CARD_CAUSE, cause);
		// Request code 1 is the same one the stolen-cause activity uses, so the caller cannot tell
		// the two apart by code.
		act.startActivityForResult(i, 1);
	}

	@Override
	public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
		super.onBaseActivityResult(requestCode, resultCode, data);
		// A result without an Intent cannot carry the confirm action, so it is ignored.
		if (data == null) {
			return;
		}

		if (resultCode == RESULT_OK && "ACTION_CONFIRM_COMPLETE".equals(data.getAction())) {
			// при успехе возвращаем из фрагмента - закрываем активити
			Intent i = new Intent();
			i.setAction("ACTION_CONFIRM_COMPLETE");
			setResult(RESULT_OK, i);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_codegencardblockingother);

		AccsCardItem cardItem = getCardItemExtra();
		PriorInfoCardBlockCause cardCause = (PriorInfoCardBlockCause) getIntent().getSerializableExtra(EXTRA_CARD_CAUSE);
		// When finishIfEmpty returns true, onCreate stops here and no form is added.
		if (finishIfEmpty(cardItem)) {
			return;
		}

		// After recreation the fragment manager restores the previous form, so adding one only to
		// an empty container avoids stacking a second copy.
		if (!hasContentFragment()) {
			showCauseFragment(cardItem, cardCause);
		}

	}

	public final void showCauseFragment(AccsCardItem cardItem, PriorInfoCardBlockCause cause) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.fragment_Content, CodeGenCardUnblockingOtherPhoneFragment.newInstance(cardItem, cause));
		ft.commit();
	}

	public final AccsCardItem getCardItemExtra() {
		return (AccsCardItem) getIntent().getSerializableExtra(EXTRA_ACCS_CARD_ITEM);
	}

	public final boolean hasContentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.fragment_Content) != null;
	}

}
