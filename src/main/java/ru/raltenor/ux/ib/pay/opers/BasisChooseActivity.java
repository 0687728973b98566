/*
 * Hosts the basis picker full-screen. start() packs the caller's widget id into the intent, and
 * onCreate hands it to a BasisChooseFragment built without a ResultReceiver, so that fragment has
 * no receiver to signal after it saves a choice.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class BasisChooseActivity extends SessionBaseFragmentActivity {

	public static final String TAG = BasisChooseActivity.class.getSimpleName();

	public static final String EXTRA_WIDGET_ID = "extra_widget_id";

	public static void start(Context context, int widgetId) {
		Intent i = new Intent(context, BasisChooseActivity.class);
		i.putExtra(EXTRA_WIDGET_ID, widgetId);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.e(TAG, "onCreate");

		setContentView(R.layout.activity_perevod_kbk);
		// A missing extra yields 0, which the fragment then uses as the storage key "0".
		int widgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, 0);

		// Runs only on first creation, because after recreation the fragment manager restores the
		// existing fragment and adding another would stack a duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment_Content, BasisChooseFragment
					.newInstance(widgetId));
			fragmentTransaction.commit();
		}

	}

}
