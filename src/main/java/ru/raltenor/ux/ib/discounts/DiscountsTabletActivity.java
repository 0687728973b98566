/*
 * Tablet-only screen that hosts the discounts fragment under a breadcrumb bar and sends device
 * locations to DiscountOrderUpdateService. onCreate turns phones away, builds the custom action
 * bar and obtains the location helper. onStart starts that helper once the location permission
 * check runs its callback, and onStop stops it. onPostResume installs a DiscountsTabletFragment
 * into the content container when one is not already there. Back first unwinds the fragment back
 * stack before leaving the screen.
 */
package ru.raltenor.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.widget.TextView;

import com.google.android.gms.location.LocationListener;

import ru.raltenor.R;
import ru.raltenor.service.DiscountOrderUpdateService;
import ru.raltenor.ui.FragmentBreadCrumbs;
import ru.raltenor.utils.PermissionsUtils;
import ru.raltenor.ux.base.BaseDashbordActivity;
import ru.raltenor.ux.base.LocationHelper;

public class DiscountsTabletActivity extends BaseDashbordActivity {
	private static final String TAG = DiscountsTabletActivity.class.getSimpleName();
	private FragmentBreadCrumbs breadCrumbs;
	private LocationHelper locationHelper;

	/**
	 * Launches the screen with a plain explicit intent and no extras, so all of its state is built
	 * in onCreate.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, DiscountsTabletActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// In the phone branch locationHelper stays null, which is why onStop checks it before
		// stopping.
		if (isPhone()) {
			finishWithMessage("Is not phone activity");
		} else {
			setContentView(R.layout.activity_discountstablet);
			// The custom view must be installed before setTitle below, because the tablet branch
			// of setTitle finds its text view through getCustomView().
			getSupportActionBar().setCustomView(R.layout.actionbar_dashbord_items);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.abc_ic_ab_back_material);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayUseLogoEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setLogo(R.drawable.ic_empty);

			setTitle(getTitle());

			breadCrumbs = (FragmentBreadCrumbs) findViewById(R.id.fragmentBreadCrumbs);

			startListenLocation();

			locationHelper = getLocationSource();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		// Locations delivered through the base activity take the same route as those from the
		// locationHelper listener set in onStart.
		DiscountOrderUpdateService.startUpdateLocation(this, location);
	}

	@Override
	public void onStop() {
		if (locationHelper != null) {
			locationHelper.stop();
		}
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The helper is started and given its listener only inside the callback passed to the
		// permission check; that listener sends every fix to the update service.
		PermissionsUtils.checkLocationPermittions(this, new Runnable() {
			@Override
			public void run() {
				locationHelper.start();
				locationHelper.setLocationListener(new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						DiscountOrderUpdateService.startUpdateLocation(DiscountsTabletActivity.this, location);
					}
				});
			}
		});
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FragmentManager fragmentManager = getSupportFragmentManager();
				Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_Content);
				// The type check keeps a resume from replacing a fragment that is already shown,
				// so its state survives; the breadcrumb base name is reset only when a new
				// fragment is installed.
				if (!(fragment instanceof DiscountsTabletFragment)) {
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragment = DiscountsTabletFragment.newInstance();
					fragmentTransaction.replace(R.id.fragment_Content, fragment);
					fragmentTransaction.commit();
					breadCrumbs.setBaseItemName(R.string.skidki);
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Fragment screens on the back stack are popped synchronously, one per press; only when
		// none remain does the default Back handling run.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStackImmediate();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onHomeClicked() {
		finish();
	}

	@Override
	public void setTitle(CharSequence title) {
		// On tablets the title goes into the custom action bar's text view instead of the standard
		// title; if that view is absent, the call does nothing.
		if (isTablet()) {
			TextView tvActionBarProgress = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_actionBarProgress);
			if (tvActionBarProgress != null) {
				tvActionBarProgress.setText(title);
			}
		} else {
			super.setTitle(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		if (isTablet()) {
			TextView tvActionBarProgress = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_actionBarProgress);
			if (tvActionBarProgress != null) {
				tvActionBarProgress.setText(titleId);
			}
		} else {
			super.setTitle(titleId);
		}
	}
}
