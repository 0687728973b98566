package unnamed;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ux.base.BaseVisibleFragmentActivity;
import ru.raltenor.discounts.ux.base.LocationHelper;
import ru.raltenor.receiver.OnBackPressedBroadcastReceiver;

/**
 * AppCompat base of the discounts screens (below ru.raltenor.discounts.ux.base.BaseFragmentActivity).<br>
 * <br>
 * 1. Back can be proxied to the resumed fragment ({@link #setBackPressedProxy(boolean)}, see
 * ru.raltenor.discounts.ux.base.BaseFragmentBackHandler) or replaced once by an action
 * ({@link #setOneTimeBackAction(Runnable)}).<br>
 * 2. The location service of the screen ({@link #startListenLocation()}), started while the
 * activity is started and location permission is granted.
 */
public abstract class ProxyBackActivity extends BaseVisibleFragmentActivity implements LocationServiceProvider {

    public static final int REQUEST_CODE_LOCATION = 0x4c;

    public boolean backPressedProxy = false;
    public Runnable oneTimeBackAction;

    /**
     * True from the moment a proxied Back is sent until its delivery is over: a fragment that has
     * nothing to pop gives the key back through activity.onBackPressed() (see
     * OnBackPressedBroadcastReceiver.onSuperBackPressed), which must not be sent to it again.
     */
    public boolean proxiedBackPending = false;

    public LocationHelper locationHelper;

    /**
     * While enabled, Back is sent to the fragments that registered an
     * {@link OnBackPressedBroadcastReceiver} for this activity.
     */
    public void setBackPressedProxy(boolean enabled) {
        backPressedProxy = enabled;
    }

    /**
     * The next Back runs the action instead of the usual handling; it is dropped before it runs.
     */
    public void setOneTimeBackAction(Runnable action) {
        oneTimeBackAction = action;
    }

    @Override
    public void onBackPressed() {
        superOnBackPressed();
    }

    /**
     * Back handling of this base class; subclasses that override onBackPressed call it for the
     * usual behaviour.
     */
    public void superOnBackPressed() {
        Runnable action = oneTimeBackAction;
        if (action != null) {
            oneTimeBackAction = null;
            action.run();
            return;
        }

        // When no fragment is listening the key falls through to the usual Back.
        if (backPressedProxy && !proxiedBackPending && OnBackPressedBroadcastReceiver.sendBackPressed(this)) {
            proxiedBackPending = true;
            // Local broadcasts are delivered by a message already queued on the main looper, so
            // this runs after the delivery.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    proxiedBackPending = false;
                }
            });
            return;
        }

        onBackPressedWithoutProxy();
    }

    /**
     * Back of AppCompat (pops the fragment back stack or finishes).
     */
    public void onBackPressedWithoutProxy() {
        if (isFinishing()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The runnable runs once fine location is granted (at once when it already is).
     */
    public void checkLocationPermission(@NonNull final Runnable onPermissionGranted) {
        requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.permission_location_text),
                new PermissionListener() {
                    @Override
                    public int getRequestCode() {
                        return REQUEST_CODE_LOCATION;
                    }

                    @Override
                    public void onPermissionGranted() {
                        onPermissionGranted.run();
                    }

                    @Override
                    public void onPermissionDenied() {
                    }
                });
    }

    /**
     * Creates the location helper of the screen (once); it is connected while the activity is
     * started and location is granted.
     */
    @Override
    public void startListenLocation() {
        if (locationHelper == null) {
            locationHelper = new LocationHelper();
            locationHelper.create(this, findViewById(android.R.id.content));
        }
        // Before onStart the helper is started by onStart itself.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            startLocationHelper();
        }
    }

    @Override
    public boolean isLocationServiceConnected() {
        return locationHelper != null && locationHelper.isLocationConnected();
    }

    public LocationHelper getLocationHelper() {
        return locationHelper;
    }

    public final void startLocationHelper() {
        checkLocationPermission(new Runnable() {
            @Override
            public void run() {
                if (locationHelper != null && !isFinishing()) {
                    locationHelper.start();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (locationHelper != null) {
            startLocationHelper();
        }
    }

    @Override
    public void onStop() {
        if (locationHelper != null) {
            locationHelper.stop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (locationHelper != null) {
            locationHelper.destroy();
            locationHelper = null;
        }
        super.onDestroy();
    }
}
