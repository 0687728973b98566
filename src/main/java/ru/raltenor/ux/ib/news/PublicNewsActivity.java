/*
 * Hosts the public news screen. On tablets the action bar gets a custom view, and both setTitle
 * overrides route the title into its tv_actionBarProgress text; phones keep the normal title. On a
 * fresh start it places a ContainerNewsFragment (tablet) or a NewsListFragment showing all news
 * (phone) into fragment_Content. The shared top menu is reused with its exit and refresh items
 * hidden.
 */
package ru.raltenor.ux.ib.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.BaseDashbordActivity;

public class PublicNewsActivity extends BaseDashbordActivity {

	//---- STATIC ---------------------------------------------------------

	public static void start(Context context) {
		context.startActivity(new Intent(context, PublicNewsActivity.class));
	}

	//---- INTERNAL -------------------------------------------------------

	public static final String TAG = "DemoPublicNewsActivity";

	//---- OVERRIDE: OnCreate ---------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publicnews);
		
		if (isTablet())
		{
			getSupportActionBar().setCustomView(R.layout.actionbar_dashbord_items);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayUseLogoEnabled(true);
			getSupportActionBar().setLogo(R.drawable.ic_empty);
			// Re-applies the current title so the override below copies it into the custom view
			// that was just set.
			setTitle(getTitle());
		}

		// On recreation the fragment manager restores the fragment already in place, so adding one
		// only on a fresh start avoids a duplicate.
		if (savedInstanceState == null) {
			if (isTablet()) {
				ContainerNewsFragment.Params params = new ContainerNewsFragment.Params();
				params.type = ContainerNewsFragment.Params.TYPE_PUBLIC;
				ContainerNewsFragment fragment = ContainerNewsFragment.newInstance(params);

				// Tablets get the container fragment with only the public type set; the phone
				// branch below also fixes the news type to ALL.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.fragment_Content, fragment);
				ft.commit();
			} else {
				NewsListFragment.Params params = new NewsListFragment.Params();
				params.type = NewsListFragment.Params.TYPE_PUBLIC;
				params.newsType = NewsType.ALL;
				NewsListFragment fragment = NewsListFragment.newInstance(params);

				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.fragment_Content, fragment);
				ft.commit();
			}

		}
	}
	 @Override
     public boolean onCreateOptionsMenu(Menu menu) {
         super.onCreateOptionsMenu(menu);
         getMenuInflater().inflate(R.menu.menu_top, menu);
         MenuItem menuExit = menu.findItem(R.id.menu_exit);
         // Either item may be missing from menu_top, hence the null checks.
         if (menuExit!=null)menuExit.setVisible(false);
         MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
         if (menuRefresh!=null)menuRefresh.setVisible(false);
         return true;
     }

	@Override
	public void setTitle(CharSequence title) {
		if (isTablet()){
			// On tablets the title goes only into the custom view; if that TextView is missing,
			// the title is dropped silently.
			TextView view = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.tv_actionBarProgress);		
			if (null!=view)
		        view.setText(title);
		}else
			super.setTitle(title);
	}

	
	@Override
	public void setTitle(int titleId) {
		if (isTablet()){
			// Same routing as the CharSequence overload, for resource ids.
			TextView view = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.tv_actionBarProgress);
			if (null!=view)
		        view.setText(titleId);
		}else
			super.setTitle(titleId);
	}
}
