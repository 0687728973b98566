/*
 * Hosts the phone reason-entry fragment for a card unblocking request and relays completion back
 * to its caller. start launches it for result, with the card and block cause as serializable
 * extras. onCreate reads them and finishes through finishIfEmpty when the card is absent. It adds
 * CodeGenCardUnblockingWithdrawalPhoneFragment only when the content container is still empty.
 * When a later screen returns RESULT_OK with the ACTION_CONFIRM_COMPLETE action, the activity
 * returns the same result to its own caller and closes.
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
 * Активити разблокировки карты, показывает фрагмент ввода причины. NOTE : Только для телефона
 * 
 */
public class CodeGenCardUnblockingWithdrawalActivity extends SessionBaseFragmentActivity {

	public static final String TAG = CodeGenCardUnblockingWithdrawalActivity.class.getSimpleName();

	@Override
	public void onBaseActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onBaseActivityResult(requestCode, resultCode, data);
		// A result without an intent is ignored, after the base class has seen it.
		if (data == null) {
			return;
		}
		if ((resultCode == Activity.RESULT_OK)
				&& ("ACTION_CONFIRM_COMPLETE".equals(data.getAction()))) {
			// A fresh intent carries only the action, so extras from the returned data are not
			// passed on to this activity's caller.
			final Intent intent = new Intent();
			intent.setAction("ACTION_CONFIRM_COMPLETE");
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Intent extra keys. They differ from the fragment's argument keys, which live in a separate
	 * Bundle built by buildArgs.
	 */
	public static final String EXTRA_ACCS_CARD_ITEM = "extra_accs_card_item";

	public static final String EXTRA_CARD_CAUSE = "extra_card_block_cause";

	/**
	 * The caller receives this request code in its own result handler when this activity finishes
	 * with a result.
	 */
	private static final int REQUEST_CODE_CONFIRM = 1;

	/**
	 * Функция запуска активити с параметрами.
	 * 
	 * @param context
	 *            - {@link Activity}.
	 * @param cardItem
	 *            - Карта.
	 * @param cardCause
	 *            - Причина блокировки карты.
	 */
	public static void start(final Activity context, final AccsCardItem cardItem,
			final PriorInfoCardBlockCause cardCause) {
		final Intent dIntent = new Intent(context, CodeGenCardUnblockingWithdrawalActivity.class);
		dIntent.putExtra(EXTRA_ACCS_CARD_ITEM, cardItem);
		dIntent.putExtra(EXTRA_CARD_CAUSE, cardCause);
		context.startActivityForResult(dIntent, REQUEST_CODE_CONFIRM);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_codegencardblockingwithdrawal);

		AccsCardItem cardItem;
		PriorInfoCardBlockCause cardCause;

		cardItem = getCardItemExtra();
		// A missing cause does not stop the activity. It stays null and is passed to the fragment,
		// where buildArgs leaves it out.
		cardCause = (PriorInfoCardBlockCause) getIntent().getSerializableExtra(EXTRA_CARD_CAUSE);

		if (finishIfEmpty(cardItem)) {
			return;
		}

		// On re-creation the fragment manager restores the existing fragment. Adding one only when
		// none is present avoids replacing it with a fresh instance and resetting its state.
		if (!hasContentFragment()) {
			replaceContentFragment(cardItem, cardCause);
		}
	}

	/**
	 * Заменить контентный фрагмент
	 */
	public final void replaceContentFragment(AccsCardItem cardItem, PriorInfoCardBlockCause cardCause) {
		final Fragment fragment = CodeGenCardUnblockingWithdrawalPhoneFragment.newInstance(cardItem,
				cardCause);

		final FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction trans = fm.beginTransaction();
		// Uses R.id.fragment_Content, the same container that hasContentFragment checks.
		trans.replace(R.id.fragment_Content, fragment);
		trans.commit();
	}

	/**
	 * Получить карту из интента
	 */
	public final AccsCardItem getCardItemExtra() {
		return (AccsCardItem) getIntent().getSerializableExtra(EXTRA_ACCS_CARD_ITEM);
	}

	/**
	 * Есть ли уже контентный фрагмент
	 */
	public final boolean hasContentFragment() {
		final FragmentManager fm = getSupportFragmentManager();
		return fm.findFragmentById(R.id.fragment_Content) != null;
	}

}
