/*
 * Menu-based activity that sends each new device location to GeoPointOrderUpdateService. Its
 * LocationHelper is started in onStart behind a permission check and stopped in onStop.
 */
package ru.raltenor.ux.geopoints;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.LocationListener;

import ru.raltenor.service.GeoPointOrderUpdateService;
import ru.raltenor.utils.PermissionsUtils;
import ru.raltenor.ux.base.LocationHelper;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class GeoPointBaseMenuActivity extends SessionBaseFragmentActivity {

	private LocationHelper locationHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		startListenLocation();
		// Cached for onStart and onStop, and obtained only after startListenLocation.
		locationHelper = getLocationSource();
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		GeoPointOrderUpdateService.startUpdateLocation(this, location);
	}


	@Override
	public void onStop() {
		// Stopped in onStop, pairing with the start done from onStart.
		if (locationHelper != null) locationHelper.stop();
		// Here the helper is stopped before super.onStop runs.
		super.onStop();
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
						// Each location from the helper starts the service with this activity as
						// its context.
						GeoPointOrderUpdateService.startUpdateLocation(GeoPointBaseMenuActivity.this, location);
					}
				});
			}
		};
		// Starting the helper is left to the permission check's callback.
		PermissionsUtils.checkLocationPermittions(this, request);
	}
}
