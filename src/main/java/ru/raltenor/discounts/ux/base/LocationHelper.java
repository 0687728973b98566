/*
 * Wraps the Google Play services fused location client for one activity and prompts the user when
 * location is off. create stores the activity weakly, shows the location-settings dialog if both
 * GPS and network providers are disabled, checks Play services and builds the API client. start
 * and stop connect and disconnect the client, and destroy tears it down. Once connected and
 * permitted, it requests periodic high-accuracy updates, keeps the latest fix and its time, and
 * forwards each fix to a weakly held listener. Throttle times for both dialogs live in
 * preferences, while the static dialogShowing and lastActivityName are shared by every instance.
 */
package ru.raltenor.discounts.ux.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;

import ru.raltenor.discounts.R;
import ru.raltenor.utils.Logger;
import ru.raltenor.discounts.utils.PrefsMain;

public class LocationHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final String TAG = "LocationHelper";

    /**
     * Simple class name of the activity that last got the Play services error dialog;
     * checkGooglePlayServices skips the dialog while the same activity class asks again.
     */
    public static String lastActivityName;
    /**
     * Keeps a second location dialog from opening while one is up; showLocationDialog sets it and
     * the dialog fragment clears it on dismiss and on destroy.
     */
    public static volatile Boolean dialogShowing = false;

    public static Boolean setDialogShowing(Boolean dialogShowing) {
        LocationHelper.dialogShowing = dialogShowing;
        return dialogShowing;
    }


    /**
     * Called when the user ticks the "later" box; the suppression itself is written by
     * writeGpsDialogPostpone.
     */
    public static void postponeGpsDialog(Activity activity) {
        writeGpsDialogPostpone(activity);
    }

    /**
     * Milliseconds; the location dialog is skipped while less than this has passed since the
     * stored GPS dialog time.
     */
    public static final int MINIMUM_NO_GPS_DIALOG_TIMEOUT = 30000;
    public static final int SHOW_GOOGLE_MAP_ERROR_DIALOG_TIMEOUT = 60000 * 60;//1 час

    public static final int LOCATION_UPDATE_TIME_MILLIS = 10000;//10 сек
    public static final int LOCATION_UPDATE_TIME_MILLIS_FAST = 5000;//5 сек

    /**
     * Held weakly so the helper does not keep a finished activity alive; the dialog and Play
     * services checks return early when it is empty.
     */
    public WeakReference<AppCompatActivity> activityRef;
    public LocationRequest locationRequest;
    /**
     * Held weakly, so the caller must keep its own reference to the listener, or fixes stop being
     * forwarded once it is collected.
     */
    public WeakReference<com.google.android.gms.location.LocationListener> locationListener;

    public GoogleApiClient apiClient;
    public Location currentLocation;
    /**
     * Wall-clock time of the last fix formatted with the default locale's time format, not a
     * numeric timestamp.
     */
    public String lastUpdateTime;


    public static long getLastMapApiDialogTime(Activity activity) {
        return PrefsMain.getExchanger().readLong(activity, LAST_SHOW_NOT_MAP_API_DIALOG);
    }

    public static void writeGpsDialogPostpone(Activity activity) {
        if (activity != null && activity.getApplicationContext() != null) {
            // Stores a time one hour ahead rather than now. showLocationDialog subtracts it from
            // the current time, so the difference stays below the 30000 ms minimum until 30 s
            // after the stored time; e.g. stored = now + 3,600,000 gives -3,600,000 and the dialog
            // is skipped.
            long goodTime = System.currentTimeMillis() + 60000 * 60;
            PrefsMain.getExchanger().writeLong(activity.getApplicationContext(), "last_show_not_gps_dialog", goodTime);
        }
    }

    public final void showLocationDialog(View viewAnchor) {

        // Requires no dialog already up, an anchor view, and a live activity that is not
        // finishing, whose fragment manager will host the dialog.
        if ((dialogShowing == null || !dialogShowing) && viewAnchor != null && activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {

            long currentTime = System.currentTimeMillis();
            long lastTimeDialog = getLastGpsDialogTime();
            // Only writeGpsDialogPostpone writes this time, so if the dialog is closed without
            // ticking "later", the next call can show it again.
            if ((currentTime - lastTimeDialog) < MINIMUM_NO_GPS_DIALOG_TIMEOUT) {
                return;
            }
            LocationDialogFragment.newInstance().show(activityRef.get().getSupportFragmentManager(), "LocationDialogFragment");
            // Set after show() is queued; the fragment resets it to false on dismiss and on
            // destroy.
            dialogShowing = true;
        }
    }

    public boolean checkGooglePlayServices() {

        // Every path inside this branch returns false, so create stops before building the client
        // whether or not the error dialog appears.
        if (!isGoogleServiceAvailable()) {
            if (activityRef == null || activityRef.get() == null) {
                return false;
            }

            long currentTime = System.currentTimeMillis();
            long lastMapApiDialogTime = getLastMapApiDialogTime(activityRef.get());
            // Because the time is read from preferences, the error dialog shows at most once per
            // hour across all instances.
            if ((currentTime - lastMapApiDialogTime) < SHOW_GOOGLE_MAP_ERROR_DIALOG_TIMEOUT) {
                return false;
            }
            if (activityRef.get().isFinishing()) {
                return false;
            }
            // Also skipped when the same activity class showed it last, even after the hour has
            // passed.
            if (activityRef.get().getClass().getSimpleName().equals(lastActivityName)) {
                return false;
            }
            int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activityRef.get());
            // getErrorDialog returns null for codes that have no resolution dialog; 9000 is the
            // request code handed to it.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(code, activityRef.get(), 9000);
            if (errorDialog != null) {
                errorDialog.show();
            }

            // Recorded after the attempt even when no dialog was produced, so both throttles count
            // from here.
            lastActivityName = activityRef.get().getClass().getSimpleName();
            saveMapApiDialogTime();
            return false;
        }
        return true;
    }

    public void checkGpsEnabled(View viewAnchor) {
        if (viewAnchor == null) {
            return;
        }
        // Reads the activity through activityRef, so create must set it before calling this.
        LocationManager service = (LocationManager) activityRef.get().getSystemService(Context.LOCATION_SERVICE);
        boolean enabledGPS = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean enabledNetwork = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Prompts only when both providers are off; either one on is enough to skip the prompt.
        if (!enabledGPS && !enabledNetwork) {
            showLocationDialog(viewAnchor);
        }
    }

    public void create(AppCompatActivity activity, View viewAnchor) {
        // Must come first, because checkGpsEnabled and checkGooglePlayServices read the activity
        // through this reference.
        activityRef = new WeakReference<>(activity);

        checkGpsEnabled(viewAnchor);

        // Without Play services apiClient stays null, and start, stop and destroy then return
        // without doing anything.
        if (!checkGooglePlayServices()) {
            return;
        }

        createLocationRequest();

        // Built on the application context so the client does not hold the activity; it stays
        // unconnected until start is called.
        apiClient = new GoogleApiClient.Builder(activity.getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public void createLocationRequest() {
        Logger.i(TAG, "createLocationRequest");
        locationRequest = LocationRequest.create();
        // Asks for a fix about every 10 s and accepts them no faster than every 5 s.
        locationRequest.setInterval(LOCATION_UPDATE_TIME_MILLIS);
        locationRequest.setFastestInterval(LOCATION_UPDATE_TIME_MILLIS_FAST);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public void destroy() {

        if (apiClient == null) {
            return;
        }
        // Updates are removed only from a connected client; the callbacks are unregistered either
        // way.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        apiClient.unregisterConnectionCallbacks(this);
        apiClient.unregisterConnectionFailedListener(this);
        apiClient = null;

        // After this the helper holds no activity, so create must run again before the helper is
        // reused.
        activityRef = null;

    }

    public final long getLastGpsDialogTime() {
        return PrefsMain.getExchanger().readLong(activityRef.get(), "last_show_not_gps_dialog");
    }

    private static final String LAST_SHOW_NOT_MAP_API_DIALOG = "last_show_not_map_api_dialog";

    public final void saveMapApiDialogTime() {
        long currentTime = System.currentTimeMillis();
        PrefsMain.getExchanger().writeLong(activityRef.get(), LAST_SHOW_NOT_MAP_API_DIALOG, currentTime);
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public String getLastLocationUpdateTime() {
        return lastUpdateTime;
    }

    public boolean isGoogleServiceAvailable() {
        if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
            // With no live activity there is nothing to show an error on, so availability is
            // reported as true.
            return true;
        }
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activityRef.get()) == ConnectionResult.SUCCESS;
    }

    /** Returns true if there's a connected or connecting API client. */
    public boolean isLocationConnected() {
        return (apiClient == null) ? false :
                apiClient.isConnected() || apiClient.isConnecting();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                // Returns before requesting updates only when neither fine nor coarse permission
                // is granted; if the activity is gone, the check is skipped and updates are
                // requested.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
        }

        startLocationUpdates();

        // The cached last fix is pushed to the listener right away, so it has a location before
        // the first periodic update arrives.
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        if (currentLocation != null) {
            if (locationListener != null && locationListener.get() != null) {
                locationListener.get().onLocationChanged(currentLocation);
            }
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        // Called by the fused provider for each update requested in startLocationUpdates; the fix
        // is stored before it is forwarded.
        this.currentLocation = location;
        lastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        if (locationListener != null && locationListener.get() != null) {
            locationListener.get().onLocationChanged(location);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    public void setLocationListener(com.google.android.gms.location.LocationListener locationListener) {
        this.locationListener = new WeakReference<>(locationListener);
    }

    /**
     * Synchronized with stop so connect and disconnect do not interleave across threads.
     */
    public synchronized void start() {
        if (apiClient == null) {
            return;
        }
        apiClient.connect();
    }

    public void startLocationUpdates() {
        // Needs a connected apiClient and a built locationRequest; in this class it is called from
        // onConnected.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    /** Disconnects the API client. */
    public synchronized void stop() {
        if (apiClient == null) {
            return;
        }
        apiClient.disconnect();
    }


    /**
     * Dialog asking the user to turn on location. The agree button opens the system location
     * settings, the close button only dismisses, and the "later" box postpones the next prompt by
     * an hour.
     */
    public static class LocationDialogFragment extends DialogFragment implements View.OnClickListener {

        public CheckBox laterCheckBox;
        public Button closeButton;
        public Button agreeButton;

        public static LocationDialogFragment newInstance() {
            LocationDialogFragment locationDialogFragment = new LocationDialogFragment();
            locationDialogFragment.setStyle(STYLE_NO_TITLE, 0);
            return locationDialogFragment;
        }

        @Override
        public void onClick(View v) {

            // Ignores clicks once the fragment is detached or its activity is finishing.
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            switch (v.getId()) {
                case R.id.bt_close:
                    break;
                case R.id.bt_agree:
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    getActivity().startActivity(intent);
                    break;
            }
            // Allows dismissal even after the activity has saved its state, where a plain dismiss
            // would throw.
            dismissAllowingStateLoss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // requestFeature has to run before the dialog gets its content, which is set later
            // from the view returned by onCreateView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_dialog_location, container);
        }

        @Override
        public void onDestroy() {
            // Cleared here as well as in onDismiss, so the shared flag is reset even if the
            // fragment is destroyed without a dismiss callback.
            setDialogShowing(false);
            super.onDestroy();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            setDialogShowing(false);
            // Postpones on any dismissal while the box is ticked, whichever button or back press
            // closed the dialog.
            if (laterCheckBox != null && laterCheckBox.isChecked()) {
                postponeGpsDialog(getActivity());
            }
            super.onDismiss(dialog);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            laterCheckBox = (CheckBox) view.findViewById(R.id.cb_later);
            closeButton = (Button) view.findViewById(R.id.bt_close);
            agreeButton = (Button) view.findViewById(R.id.bt_agree);
            closeButton.setOnClickListener(this);
            agreeButton.setOnClickListener(this);
        }
    }

}
