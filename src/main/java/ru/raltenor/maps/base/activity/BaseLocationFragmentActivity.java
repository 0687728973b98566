package ru.raltenor.maps.base.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.appcompat.app.VisibleActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationListener;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.maps.base.LocationHelper;
import unnamed.LocationServiceProvider;

/**
 * Activity of the maps module that owns the location connection. Listening starts on
 * startListenLocation once the location permission is granted; every location is handed to the
 * fragments registered with addLocationListener. A refused permission calls onLocationDenied.
 */
public abstract class BaseLocationFragmentActivity extends VisibleActivity implements LocationServiceProvider, LocationListener {

    public static final int REQUEST_LOCATION_PERMISSION = 2;

    public LocationHelper locationHelper;
    /**
     * Set by startListenLocation, so the helper is started again on each onStart afterwards.
     */
    public boolean listenLocation = false;
    public boolean started = false;
    /**
     * Last location received, handed to a listener as soon as it registers.
     */
    public Location lastLocation;
    public final List<LocationListener> locationListeners = new ArrayList<>();

    public final boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts location updates, asking for the permission first when it is not granted yet.
     */
    @Override
    public void startListenLocation() {
        listenLocation = true;
        if (hasLocationPermission()) {
            startLocationHelper();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        }
    }

    /**
     * The helper is created once; it is connected now only while the activity is started,
     * otherwise onStart connects it.
     */
    public final void startLocationHelper() {
        if (locationHelper == null) {
            locationHelper = new LocationHelper();
            locationHelper.setLocationListener(this);
            locationHelper.create(this);
        }
        if (started) {
            locationHelper.start();
        }
    }

    @Override
    public boolean isLocationServiceConnected() {
        return locationHelper != null && locationHelper.isLocationConnected();
    }

    /**
     * Called when the user refuses the location permission.
     */
    public void onLocationDenied() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            return;
        }
        boolean granted = false;
        for (int result : grantResults) {
            granted = granted || result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            startLocationHelper();
        } else {
            onLocationDenied();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        lastLocation = location;
        // A copy, so a listener may unregister while being notified.
        for (LocationListener listener : new ArrayList<>(locationListeners)) {
            listener.onLocationChanged(location);
        }
    }

    public void addLocationListener(LocationListener listener) {
        if (listener == null || locationListeners.contains(listener)) {
            return;
        }
        locationListeners.add(listener);
        if (lastLocation != null) {
            listener.onLocationChanged(lastLocation);
        }
    }

    public void removeLocationListener(LocationListener listener) {
        locationListeners.remove(listener);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        if (listenLocation && locationHelper != null) {
            locationHelper.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        if (locationHelper != null) {
            locationHelper.stop();
        }
    }

    @Override
    public void onDestroy() {
        if (locationHelper != null) {
            locationHelper.destroy();
            locationHelper = null;
        }
        locationListeners.clear();
        super.onDestroy();
    }
}
