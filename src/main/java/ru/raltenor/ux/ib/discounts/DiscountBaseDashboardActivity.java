/*
 * Base for the dashboard discount screens. It sends device locations to DiscountOrderUpdateService
 * through two paths: the activity's own onLocationChanged, and a listener set on the
 * LocationHelper. The helper is taken from getLocationSource in onCreate, started in onStart
 * inside the runnable given to PermissionsUtils, and stopped in onStop.
 */
package ru.raltenor.ux.ib.discounts;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.LocationListener;

import ru.raltenor.service.DiscountOrderUpdateService;
import ru.raltenor.utils.PermissionsUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.base.LocationHelper;

public class DiscountBaseDashboardActivity extends BaseFragmentActivity {

    private LocationHelper locationHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startListenLocation();

        locationHelper = getLocationSource();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        DiscountOrderUpdateService.startUpdateLocation(this, location);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationHelper != null) {
            // Here super.onStop runs before the helper is stopped. DiscountBaseMenuActivity stops
            // the helper first.
            locationHelper.stop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // locationHelper is used here without the null check that onStop has, so this relies on
        // onCreate having assigned it. The listener is set after start(), and each location it
        // receives starts an update.
        PermissionsUtils.checkLocationPermittions(this, new Runnable() {
            @Override
            public void run() {
                locationHelper.start();
                locationHelper.setLocationListener(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        DiscountOrderUpdateService.startUpdateLocation(DiscountBaseDashboardActivity.this, location);
                    }
                });
            }
        });
    }
}
