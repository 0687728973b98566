/*
 * Full-screen activity that hosts ManyCardsLimitsFragment. start passes a boolean card type in the
 * intent, and onCreate reads it with a default of false and puts the list fragment into
 * fragment_Content.
 */
package ru.raltenor.ux.ib.limits;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Activity для просмотра списка лимитов по всем карточкам
 */
public class ManyCardsLimitsActivity extends SessionBaseFragmentActivity {

	public static final String TAG = ManyCardsLimitsActivity.class.getSimpleName();
	public static final String EXTRA_CARD_TYPE = "extra_card_type";

	//
	// СТАТИЧЕСКИЕ МЕТОДЫ
	//

	public static void start(Context context, boolean cardType) {
		Intent intent = new Intent(context, ManyCardsLimitsActivity.class);
		intent.putExtra(EXTRA_CARD_TYPE, cardType);
		context.startActivity(intent);
	}

	//
	// ЖИЗНЕННЫЙ ЦИКЛ
	//

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardslimits);
		// The replace runs on every onCreate, including recreation, so a new list fragment takes
		// the place of any restored one.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		boolean cardType = getIntent()
				.getBooleanExtra(EXTRA_CARD_TYPE, false);
		transaction.replace(R.id.fragment_Content,
				ManyCardsLimitsFragment.newInstance(cardType));
		transaction.commit();
	}

}
