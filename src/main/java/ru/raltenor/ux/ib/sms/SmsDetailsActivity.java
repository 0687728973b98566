package ru.raltenor.ux.ib.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Phone host of the SMS details: the messages of one group, opened on the tapped one.
 */
public class SmsDetailsActivity extends SessionBaseFragmentActivity {
	public static final String TAG = SmsDetailsActivity.class.getSimpleName();

	public static final String EXTRA_SMS_LIST = "extra_sms_list";
	public static final String EXTRA_POSITION = "extra_position";

	public static void start(Context context, SmsArrayList smsList, int position) {
		final Intent intent = new Intent(context, SmsDetailsActivity.class);
		intent.putExtra(EXTRA_SMS_LIST, smsList);
		intent.putExtra(EXTRA_POSITION, position);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		setTitle(R.string.detalnaya_inforamciya_po_sms);

		if (savedInstanceState == null) {
			// Started without extras (e.g. by ActivitiesTest) the screen shows an empty list.
			SmsArrayList smsList = (SmsArrayList) getIntent().getSerializableExtra(EXTRA_SMS_LIST);
			if (smsList == null) smsList = new SmsArrayList();
			final int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_Content, ManySmsDetailsFragment.newInstance(smsList, position));
			transaction.commit();
		}
	}
}
