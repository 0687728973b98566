/*
 * Full-screen host for the bank search, started with the id of the widget that asked for it, which
 * it passes on to the search fragment it shows.
 */
package ru.raltenor.ux.ib.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class BicChooseActivity extends SessionBaseFragmentActivity
{
	public static final String EXTRA_WIDGET_ID = "extra_widget_id";
	public static final String TAG = BicChooseActivity.class.getSimpleName();
	public static void start(Context context, int widgetId)
	{
		Intent intent = new Intent(context, BicChooseActivity.class);
		intent.putExtra(EXTRA_WIDGET_ID, widgetId);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.e(TAG,"onCreate");
		setContentView(R.layout.activity_perevod_bic);

		// The id falls back to 0 when the extra is absent.
		int widgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, 0);

		// The fragment is added only on first creation; after recreation the fragment manager
		// restores the existing one, and adding again would stack a second copy.
		if (savedInstanceState == null)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.fragment_Content, BicChooseFragment.newInstance(widgetId));
			transaction.commit();
		}
	}
}
