/*
 * Full-screen host for the receiver editor: start packs the widget id and the values as JSON into
 * the intent, and onCreate unpacks them into a ReceiverWesternUnionWidgetFragment placed in
 * fragment_Content.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/** Окно для редактирования данных получателя Western Union */
public class ReceiverWesternUnionWidgetActivity extends
		SessionBaseFragmentActivity {
	public static final String EXTRA_WIDGET_ID = "extra_widget_id";
	public static final String EXTRA_VALUES = "extra_values";
	public static final String EXTRA_RESULT = "extra_result";

	/** Открыть окно редактирования данных получателя Western Union */
	public static void start(Context context, int widgetId,
			ReceiverWesternValues values) {
		Intent intent = new Intent(context,
				ReceiverWesternUnionWidgetActivity.class);
		intent.putExtra(EXTRA_WIDGET_ID, widgetId);
		// The values travel as a JSON string from ParserUtils.newGson, the same form the fragment
		// uses for its arguments.
		intent.putExtra(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_widget);
		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on first creation.
		if (savedInstanceState == null) {
			// A missing extra gives id 0, which the fragment then uses as the storage key "0".
			int widgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, 0);
			String json = getIntent().getStringExtra(EXTRA_VALUES);
			ReceiverWesternValues values = ParserUtils.newGson().fromJson(json,
					ReceiverWesternValues.class);
			FragmentManager fManager = getSupportFragmentManager();
			FragmentTransaction fTransaction = fManager.beginTransaction();
			fTransaction.replace(R.id.fragment_Content,
					ReceiverWesternUnionWidgetFragment.newInstance(widgetId,
							values));
			fTransaction.commit();
		}
	}
}
