/*
 * Full-screen host for KbkChooseFragment that passes on the widget id given to start.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class KbkChooseActivity extends SessionBaseFragmentActivity {
	public static final String TAG = KbkChooseActivity.class.getSimpleName();
	public static final String EXTRA_WIDGET_ID = "extra_widget_id";
	
	public static void start(Context context, int widgetId) {
		Intent i = new Intent(context, KbkChooseActivity.class);
		i.putExtra(EXTRA_WIDGET_ID, widgetId);
		
		context.startActivity(i);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.e(TAG, "onCreate");
		setContentView(R.layout.activity_perevod_kbk);
		
		// A missing extra gives widget id 0.
		int widgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, 0);
		
		// On recreation the fragment manager restores the existing fragment, so adding it again
		// would stack a duplicate.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_Content, KbkChooseFragment.newInstance(widgetId));
			ft.commit();
		}
	}
}
