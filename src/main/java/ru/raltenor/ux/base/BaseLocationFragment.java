/*
 * Fragment base that can run a LocationHelper between start and stop. The helper exists only when
 * listenLocation was true by the time onActivityCreated ran. onStart asks PermissionsUtils for
 * location permission and starts the helper inside the callback, and onStop stops it.
 */
package ru.raltenor.ux.base;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.LocationListener;

import ru.raltenor.utils.project.PermissionsUtils;

public abstract class BaseLocationFragment extends BaseFragment implements LocationListener {
    public boolean listenLocation = false;

    public LocationHelper locationHelper;

    public LocationHelper getLocationHelper(){
        return locationHelper;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // While listenLocation is false the helper stays null, and both onStart and onStop skip
        // it.
        if (listenLocation){
            locationHelper = new LocationHelper();
            locationHelper.create((AppCompatActivity)getActivity(), getView());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        PermissionsUtils.checkLocationPermittions(getActivity(), new Runnable() {
            @Override
            public void run() {
                // The field is read when the permission callback runs, not when the callback is
                // created.
                if (locationHelperOf(BaseLocationFragment.this)!=null){
                    locationHelperOf(BaseLocationFragment.this).start();
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationHelper!=null){
            locationHelper.stop();
        }

    }

    /**
     * This has effect only before onActivityCreated, because the helper is created or skipped
     * there.
     */
    public void setHasListenLocation(boolean listen){
        listenLocation = listen;
    }

    @Override
    public void onLocationChanged(Location location) {

    }
    public static LocationHelper locationHelperOf(BaseLocationFragment base) {
        return base.locationHelper;
    }
}
