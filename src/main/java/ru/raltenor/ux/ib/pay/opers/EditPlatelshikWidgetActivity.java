/*
 * Full-screen host used on handsets for editing payer values. start passes the widget id and the
 * values as JSON through the intent. onCreate parses both and, on first creation only, places an
 * EditPlatelshikWidgetFragment without a ResultReceiver into fragment_Content.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class EditPlatelshikWidgetActivity extends SessionBaseFragmentActivity {
	
	public static final String EXTRA_WIDGET_ID = "extra_widget_id";
	public static final String EXTRA_VALUES = "extra_values";
	
	public static void start(Context context,int widgetId, EditPlatelshikValues values) {
		Intent intent=new Intent(context, EditPlatelshikWidgetActivity.class);
		intent.putExtra(EXTRA_WIDGET_ID, widgetId);
		// Sending JSON means EditPlatelshikValues does not need to be Parcelable; onCreate
		// reverses it with Gson.
		intent.putExtra(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
		context.startActivity(intent);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editplatelshikwidget);
		
		// A missing id falls back to 0.
		int widgetId=getIntent().getIntExtra(EXTRA_WIDGET_ID,0);
		
		String valuesString=getIntent().getStringExtra(EXTRA_VALUES);
		EditPlatelshikValues values=ParserUtils.newGson().fromJson(valuesString, EditPlatelshikValues.class);
		
		// On recreation the fragment manager restores the existing fragment, so adding another one
		// would stack duplicates.
		if (savedInstanceState == null) {
			FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.fragment_Content, EditPlatelshikWidgetFragment.newInstance(widgetId,values));
			fragmentTransaction.commit();
		}
	}
}
