package ru.raltenor.ux.ib.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Phone host of the SMS history list. Without dates it shows the last messages page by page; with
 * both dates it shows the whole period.
 */
public class SmsListActivity extends SessionBaseFragmentActivity {
	public static final String TAG = SmsListActivity.class.getSimpleName();

	public static final String EXTRA_DATE_FROM = "extra_date_from";
	public static final String EXTRA_DATE_TO = "extra_date_to";

	public static void start(Context context, String dateFrom, String dateTo) {
		final Intent intent = new Intent(context, SmsListActivity.class);
		if (dateFrom != null) intent.putExtra(EXTRA_DATE_FROM, dateFrom);
		if (dateTo != null) intent.putExtra(EXTRA_DATE_TO, dateTo);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);

		final String dateFrom = getIntent().getStringExtra(EXTRA_DATE_FROM);
		final String dateTo = getIntent().getStringExtra(EXTRA_DATE_TO);
		if (dateFrom != null && dateTo != null) {
			setTitle(getString(R.string.za_period_x_x, dateFrom, dateTo));
		} else {
			setTitle(R.string.poslednie);
		}

		// A recreated activity gets its list fragment back from the fragment manager.
		if (savedInstanceState == null) {
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_Content, SmsListPhoneFragment.newInstance(dateFrom, dateTo));
			transaction.commit();
		}
	}
}
