/*
 * Hosts DebtSummaryFragment in R.id.fragment_Content and passes it the account number from the
 * launching intent, or null when the extra is absent.
 */
package ru.raltenor.ux.ib.debt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class DebtByAccountActivity extends SessionBaseFragmentActivity {

	public static final String TAG = DebtByAccountActivity.class.getSimpleName();

	public static final String EXTRA_ACCOUNT = "extra_account";

	public static void start(Context context, String accountNumber) {
		Intent intent = new Intent(context, DebtByAccountActivity.class);
		// A null account adds no extra, and onCreate then reads the account back as null.
		if(accountNumber != null) {
			intent.putExtra(EXTRA_ACCOUNT, accountNumber);
		}
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debt);

		String accountNumber = null;
		if (getIntent().hasExtra(EXTRA_ACCOUNT)) {
			accountNumber = getIntent().getStringExtra(EXTRA_ACCOUNT);
		}

		// One transaction swaps the summary fragment into the container from setContentView, so
		// setContentView must run first; the replace runs on every onCreate.
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
		beginTransaction.replace(R.id.fragment_Content, DebtSummaryFragment.newInstance(accountNumber));
		beginTransaction.commit();
	}

}
