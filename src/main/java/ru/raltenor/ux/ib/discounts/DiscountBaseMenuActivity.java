/*
 * Base for the menu discount screens, built on the session base activity. Locations reach
 * DiscountOrderUpdateService through the activity's onLocationChanged and through a listener on
 * the LocationHelper taken from getLocationSource. The helper is started in onStart inside the
 * PermissionsUtils runnable and stopped in onStop.
 */
package ru.raltenor.ux.ib.discounts;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.LocationListener;

import ru.raltenor.service.DiscountOrderUpdateService;
import ru.raltenor.utils.PermissionsUtils;
import ru.raltenor.ux.base.LocationHelper;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class DiscountBaseMenuActivity extends SessionBaseFragmentActivity {
    private LocationHelper locationHelper;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startListenLocation();
        // startListenLocation runs before the helper is fetched. The helper must be assigned here,
        // because the onStart runnable uses it without a null check.
        locationHelper = getLocationSource();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        DiscountOrderUpdateService.startUpdateLocation(this, location);

    }

    @Override
    public void onStop() {
        // Stopped in onStop and started in onStart, so the helper runs while the screen is visible.
        if (locationHelper != null) {
            locationHelper.stop();
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        PermissionsUtils.checkLocationPermittions(this, new Runnable() {
            @Override
            public void run() {
                // A new listener object is set each time onStart runs this runnable. Each location
                // it receives passes this activity as the context for startUpdateLocation.
                locationHelper.start();
                locationHelper.setLocationListener(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        DiscountOrderUpdateService.startUpdateLocation(DiscountBaseMenuActivity.this, location);
                    }
                });
            }
        });
    }
}
