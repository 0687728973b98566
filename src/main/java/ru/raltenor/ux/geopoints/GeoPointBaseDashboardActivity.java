/*
 * Dashboard activity that forwards device locations to GeoPointOrderUpdateService. Locations
 * arrive both through the inherited location callback and through a listener on its
 * LocationHelper, which is started in onStart and stopped in onStop.
 */
package ru.raltenor.ux.geopoints;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.LocationListener;

import ru.raltenor.service.GeoPointOrderUpdateService;
import ru.raltenor.utils.PermissionsUtils;
import ru.raltenor.ux.base.BaseDashbordActivity;
import ru.raltenor.ux.base.LocationHelper;

public class GeoPointBaseDashboardActivity extends BaseDashbordActivity {

	private LocationHelper locationHelper;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		startListenLocation();
		// Obtained after startListenLocation and kept for onStart and onStop.
		locationHelper = getLocationSource();
	}


	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		GeoPointOrderUpdateService.startUpdateLocation(this, location);
	}

	@Override
	public void onStop() {
		super.onStop();
		// The null check covers a helper that was never obtained; here it stops after
		// super.onStop.
		if (locationHelper != null) {
			locationHelper.stop();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		final Runnable request = new Runnable() {
			@Override
			public void run() {
				locationHelper.start();
				locationHelper.setLocationListener(new LocationListener() {

					@Override
					public void onLocationChanged(Location location) {
						GeoPointOrderUpdateService.startUpdateLocation(GeoPointBaseDashboardActivity.this, location);
					}
				});
			}
		};
		// The start request is passed as a callback to the permission check instead of being run
		// directly.
		PermissionsUtils.checkLocationPermittions(this, request);
	}
}
