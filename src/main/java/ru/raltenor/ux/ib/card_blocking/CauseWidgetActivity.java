/*
 * Full-screen host for editing a cause. start serializes the labels and values into JSON intent
 * extras together with the widget id. On first creation, onCreate parses them back and places a
 * CauseWidgetFragment built from them in the content container. Saving happens inside that
 * fragment; this activity supplies the data and the options menu.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Activity для редактирования условий операции (экран обертка для CauseWidgetFragment)
 */
public class CauseWidgetActivity extends SessionBaseFragmentActivity {
	public static final String TAG = CauseWidgetActivity.class.getSimpleName();

	public static final String EXTRA_WIDGET_ID = "extra_widget_id";

	public static final String EXTRA_CONDITIONS_VALUES = "extra_conditions_values";

	public static final String EXTRA_CONDITIONS_FIELDS = "extra_conditions_fields";

	public static void start(Context context, CauseFields fields, CauseValues values, int widgetId){
		Intent intent = new Intent(context, CauseWidgetActivity.class);
		Gson gson = ParserUtils.newGson();
		if (fields != null) {
			intent.putExtra(EXTRA_CONDITIONS_FIELDS, gson.toJson(fields));
		}
		if (values != null) {
			intent.putExtra(EXTRA_CONDITIONS_VALUES, gson.toJson(values));
		}
		intent.putExtra(EXTRA_WIDGET_ID, widgetId);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_causewidget);

		final Gson gson = ParserUtils.newGson();
		// Gson returns null for an absent extra, so the values may be null here and a missing id
		// falls back to 0. When finishIfEmpty reports true for the fields, onCreate returns
		// without adding a fragment.
		CauseFields causeFields = gson.fromJson(getIntent().getStringExtra(EXTRA_CONDITIONS_FIELDS), CauseFields.class);
		CauseValues causeValues = gson.fromJson(getIntent().getStringExtra(EXTRA_CONDITIONS_VALUES), CauseValues.class);
		int widgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, 0);

		if (finishIfEmpty(causeFields, "CauseFields is empty")){
			return;
		}

		// Replacing rather than adding keeps a single CauseWidgetFragment in the container; after a
		// recreation the restored fragment, with the user's edits, is kept.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment_Content,
					CauseWidgetFragment.newInstance(causeFields, causeValues, widgetId));
			fragmentTransaction.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_causewidget, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
