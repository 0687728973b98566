/*
 * Full-screen host for the unauthorized-transactions form. start() turns the values into JSON with
 * the ParserUtils Gson setup and puts that JSON and a widget id into the launching intent.
 * onCreate parses the JSON back and places an UnauthorizedTransactionsWidgetFragment built from
 * the values and id into fragment_Content. Past that point the fragment carries the data in its
 * own arguments, so this activity keeps no state.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class UnauthorizedTransactionsWidgetActivity extends SessionBaseFragmentActivity {
	public static final String TAG = UnauthorizedTransactionsWidgetActivity.class.getSimpleName();
	
	public static final String EXTRA_UNAUTHORIZED_VALUES 	= "extra_unauthorized_values";
	public static final String EXTRA_WIDGET_ID 			= "extra_widget_id";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_unauthorizedtransactionswiget, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	public static void start(Context context, UnauthorizedValues unauthorizedValues, int widgetId) {
		Intent starterIntent = new Intent(context, UnauthorizedTransactionsWidgetActivity.class);

		// The values travel as a JSON string, so UnauthorizedValues does not need to be
		// Parcelable. onCreate must parse it with the same ParserUtils Gson setup.
		starterIntent.putExtra(EXTRA_UNAUTHORIZED_VALUES, ParserUtils.newGson().toJson(unauthorizedValues));
		starterIntent.putExtra(EXTRA_WIDGET_ID, widgetId);

		context.startActivity(starterIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unauthorizedtransactions);

		Gson gson 				= ParserUtils.newGson();
		String unauthorizedJson = getIntent().getStringExtra(EXTRA_UNAUTHORIZED_VALUES);
		// If the extra is missing, the widget id falls back to 0.
		int widgetId 			= getIntent().getIntExtra(EXTRA_WIDGET_ID, 0);
		UnauthorizedValues unauthorizedValues = gson.fromJson(unauthorizedJson, UnauthorizedValues.class);

		FragmentManager fm = getSupportFragmentManager();
		// The fragment is built on every create, but it is only attached below when there is no
		// saved state.
		Fragment fragment = UnauthorizedTransactionsWidgetFragment.newInstance(unauthorizedValues, widgetId);
		FragmentTransaction ft = fm.beginTransaction();

		// Only on the first create; a recreated activity keeps its restored fragment and the
		// input typed into it.
		if (savedInstanceState == null) {
			ft.replace(R.id.fragment_Content, fragment);
			ft.commit();
		}
	}
}
