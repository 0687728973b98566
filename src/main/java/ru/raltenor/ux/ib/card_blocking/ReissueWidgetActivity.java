/*
 * Hosts the full-screen reissue editor: start serializes the values to JSON and passes the widget
 * id as intent extras, and onCreate parses them back and places a ReissueWidgetFragment built from
 * them in the content container.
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

public class ReissueWidgetActivity extends SessionBaseFragmentActivity {
	
	public static final String TAG = ReissueWidgetActivity.class.getSimpleName();
	
	public static final String EXTRA_REISSUE_VALUES 	= "extra_reissue_values";
	public static final String EXTRA_WIDGET_ID			= "extra_widget_id";
	
	/**
	 * Shared across instances and created on first use by getGson.
	 */
	public static Gson gson; 
	
	// Start Activity
	public static void start(Context context, ReissueValues values, int widgetId){
		Intent intent = new Intent(context, ReissueWidgetActivity.class);
		intent.putExtra( EXTRA_REISSUE_VALUES, getGson().toJson(values) );
		intent.putExtra( EXTRA_WIDGET_ID, widgetId );
		context.startActivity(intent);
	}
	
	public static Gson getGson(){
		if(gson==null)
			gson = ParserUtils.newGson();
		return gson;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reissuewidget);
		
		Intent intent = getIntent();
		String values = intent.getStringExtra(EXTRA_REISSUE_VALUES);
		ReissueValues reissueValues = getGson().fromJson(values, ReissueValues.class);
		// A missing id falls back to 0.
		int widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, 0);
		
		// Only on first creation; after recreation the fragment manager restores the existing
		// fragment, and it is not rebuilt from the intent.
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			
			Fragment fragment = ReissueWidgetFragment.newInstance(reissueValues, widgetId);
			
			ft.replace(R.id.fragment_Content, fragment);
			ft.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_reissuewidget, menu);
		return super.onCreateOptionsMenu(menu);
	}

}
