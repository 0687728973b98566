/*
 * Hosts the recipient editor in a separate activity. start puts the widget id and the values,
 * serialized to JSON, into the intent; onCreate parses them back and places
 * EditPoluchatelWidgetFragment in fragment_Content without a ResultReceiver.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class EditPoluchatelWidgetActivity extends SessionBaseFragmentActivity {
	public static final String EXTRA_WIDGET_ID = "extra_widget_id";
	public static final String EXTRA_VALUES = "extra_values";
	public static final String EXTRA_RESULT = "extra_result";

	public static void start(Context context, int widgetId, EditPoluchatelValues values) {
		Intent intent = new Intent(context, EditPoluchatelWidgetActivity.class);
		intent.putExtra(EXTRA_WIDGET_ID, widgetId);
		intent.putExtra(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editpoluchatelwidget);

		// The fragment is added only on first creation; after recreation the fragment manager
		// restores it, so the intent is not read again.
		if (savedInstanceState == null) {
			// A missing widget id reads as 0.
			int widgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, 0);
			String json = getIntent().getStringExtra(EXTRA_VALUES);
			EditPoluchatelValues values = ParserUtils.newGson().fromJson(json, EditPoluchatelValues.class);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_Content, EditPoluchatelWidgetFragment.newInstance(widgetId, values));
			ft.commit();
		}
	}
}
