/*
 * Wraps Google Play services fused location for one activity and limits how often two warning
 * dialogs appear. create keeps a weak reference to the activity and checks the location providers
 * and Play services. Only when Play services are available does it build the LocationRequest and
 * GoogleApiClient that start and stop connect and disconnect. On connection it requests updates
 * and reports the last known location. notifyLocationListener passes every location on, at most
 * one per five seconds. destroy unregisters the callbacks and drops its references. Dialog
 * timestamps persist through PrefsOptions; the shown flag and the last dialog activity are static
 * and shared by all instances.
 */
package ru.raltenor.maps.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.util.Date;

import ru.raltenor.maps.R;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.preferences.PrefsOptions;

/**
 * Encapsulates functionality of location managing
 */
public class LocationHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public static final String TAG = "LocationHelper";
    /*
     * Define a request code to send to Google Play services This code is
	 * returned in Activity.onActivityResult
	 */
    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * This is the minimum gap between two deliveries in notifyLocationListener, not a wait for a
     * location to arrive.
     */
    public static final int LOCATION_TIMEOUT_MILLIS = 5000;
    /**
     * showLocationDialogIfNeeded stays silent until now is at least 30,000 ms past the stored GPS
     * dialog time.
     */
    public static final int MINIMUM_NO_GPS_DIALOG_TIMEOUT = 30 * 1000;
    /**
     * Passed to setInterval; the value below goes to setFastestInterval.
     */
    public static final int LOCATION_UPDATE_TIME_MILLIS = 10000;
    public static final int LOCATION_UPDATE_TIME_MILLIS_FAST = 5000;
    public static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms. It spaces the Play services error dialogs and also sets how
     * far ahead postponeGpsDialog pushes the GPS dialog.
     */
    public static final int SHOW_GOOGLE_MAP_ERROR_DIALOG_TIMEOUT = 60 * 60 * 1000;

    public static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND
            * UPDATE_INTERVAL_IN_SECONDS;

    /**
     * Null until create gets past the Play services check; onConnected hands it to
     * requestLocationUpdates.
     */
    public LocationRequest locationRequest;
    /**
     * Built only once per helper lifetime. create keeps an existing client, and destroy nulls it
     * so the next create builds a new one.
     */
    public GoogleApiClient apiClient;
    /**
     * Held weakly so the helper does not keep the activity alive. showLocationDialogIfNeeded,
     * checkGpsEnabled, getLastGpsDialogTime and saveMapApiDialogTime call get() without a null
     * check, so they need create to have run and the activity to still be reachable.
     */
    public WeakReference<AppCompatActivity> activityRef;
    public LocationListener locationListener;

    /**
     * Starts at the epoch, so the first location always clears the five-second gap.
     */
    public Date lastLocationTime = new Date(0);

    /**
     * Called from LocationDialogFragment.onDestroyView when the "later" checkbox is ticked.
     */
    public static void onLocationDialogDismissed(Activity activity) {
        postponeGpsDialog(activity);
    }

    /**
     * Simple class name of the last activity that showed the Play services error dialog. Being
     * static, it lasts for the whole process.
     */
    public static String lastDialogActivity;

    /*
	 * We need to create this to mark that dialog is open, because if we open
	 * more than a one dialog - there will be a problem.
	 */
    public static volatile Boolean locationDialogShown = false;

    /**
     * Marks that we have located dialog.
     */
    public static Boolean setLocationDialogShown(Boolean b) {
        locationDialogShown = b;
        // Returns its argument so the caller can use the new value in place.
        return b;
    }

    /**
     * If you want to stop asking about enabling GPS.
     */
    public static void postponeGpsDialog(Activity activity) {
        if (activity == null)
            return;

        // Stores a time one hour in the future, not the current time. Postponing at T writes T +
        // 3,600,000.
        final long lastShowGpsDialog = System.currentTimeMillis()
                + SHOW_GOOGLE_MAP_ERROR_DIALOG_TIMEOUT;

        // Same key that getLastGpsDialogTime reads. In this class only this method writes it, so
        // showing the dialog records no time.
        PrefsOptions.getExchanger().writeLong(activity,
                "last_show_not_gps_dialog",
                lastShowGpsDialog);
    }

    public final void showLocationDialogIfNeeded() {
        // A null flag is treated like false.
        if (locationDialogShown == null || !locationDialogShown) {
            long c = System.currentTimeMillis();
            long lastDialogShown = getLastGpsDialogTime();

            // With the dialog postponed at T, the stored time is T + 3,600,000. At T + 10 minutes
            // the difference is negative, so the method returns; the dialog can show again only
            // from T + 3,630,000.
            if (c - lastDialogShown < MINIMUM_NO_GPS_DIALOG_TIMEOUT)
                return;

            final DialogFragment dialogFragment = LocationDialogFragment
                    .newInstance();

            FragmentManager fm = activityRef.get().getSupportFragmentManager();

            dialogFragment.show(fm, "LocationDialogFragment");
            // Set after show and cleared in the fragment's onDestroyView, so calls made while the
            // dialog is up do not stack a second one.
            setLocationDialogShown(true);
        }
    }

    /**
     * Check if Google Play services is available.
     *
     * @return true if it is.
     */
    public boolean checkGooglePlayServices() {
        // isGoogleServiceAvailable reports true when the activity is gone or finishing, so this
        // branch runs only for a live activity whose Play services check is not SUCCESS.
        if (!isGoogleServiceAvailable()) {
            if (activityRef != null && activityRef.get() != null) {
                // This check and the class check below both have to pass. One activity class
                // therefore never gets the dialog twice in a process, and a different class must
                // also wait an hour after the last one.
                if (System.currentTimeMillis()
                        - getLastMapApiDialogTime(activityRef.get()) >= SHOW_GOOGLE_MAP_ERROR_DIALOG_TIMEOUT) {

                    if (!activityRef.get().isFinishing()) {
                        if (!activityRef.get().getClass().getSimpleName()
                                .equals(lastDialogActivity)) {
                            // Get the error dialog from Google Play services
                            Dialog errorDialog = GooglePlayServicesUtil
                                    .getErrorDialog(
                                            GooglePlayServicesUtil
                                                    .isGooglePlayServicesAvailable(activityRef
                                                            .get()),
                                            activityRef.get(),
                                            CONNECTION_FAILURE_RESOLUTION_REQUEST);

                            // getErrorDialog can return null. The class name and time are still
                            // recorded below, so the wait applies even when nothing was shown.
                            if (errorDialog != null) {
                                errorDialog.show();
                            }

                            lastDialogActivity = activityRef.get().getClass()
                                    .getSimpleName();
                            saveMapApiDialogTime();
                        }
                    }
                }
            }
            // Returns false whether or not a dialog appeared.
            return false;
        }
        return true;
    }

    /**
     * Checks if GPS is enabled in the device settings (shows the warning dialog
     * if it is not)
     */
    public void checkGpsEnabled() {
        // activityRef must already hold a live activity; create sets it just before calling here.
        final LocationManager manager = (LocationManager) activityRef.get()
                .getSystemService(Context.LOCATION_SERVICE);

        // Check if enabled and if not send user to the GPS settings
        if (!(manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            // Reached only when GPS and network providers are both off; either one on is enough to
            // skip the dialog.
            showLocationDialogIfNeeded();
        }
    }

    /**
     * Attach to activity; initialize need parts
     */
    public void create(AppCompatActivity activity) {

        // Set first because checkGpsEnabled and checkGooglePlayServices both read the reference.
        activityRef = new WeakReference<>(activity);
        checkGpsEnabled();

        // When Play services are missing, no request or client is built. On a first create
        // apiClient stays null, so start and stop do nothing.
        if (!checkGooglePlayServices())
            return;

        createLocationRequest();

        // An existing client is kept, so it stays bound to the activity of the create call that
        // built it.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * Set the update interval
     */
    public void createLocationRequest() {
        Logger.i(TAG, "createLocationRequest");
        // A fresh request on every create; an already connected client keeps the request it was
        // registered with.
        locationRequest = new LocationRequest();

        // Set the update interval
        locationRequest.setInterval(LOCATION_UPDATE_TIME_MILLIS);

        // Use high accuracy
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Set the fastest update interval to 5 seconds
        locationRequest.setFastestInterval(LOCATION_UPDATE_TIME_MILLIS_FAST);
    }

    public final long getLastMapApiDialogTime(Activity activity) {
        // Written only by saveMapApiDialogTime.
        return PrefsOptions.getExchanger().readLong(activity,
                "last_show_not_map_api_dialog");
    }

    /**
     * Detach from activity; kill things
     */
    public void destroy() {
        // Updates are removed only from a connected client, but both callbacks are unregistered
        // either way. This method does not disconnect; stop does.
        if (apiClient != null) {
            if (apiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        apiClient, this);

            apiClient.unregisterConnectionCallbacks(this);
            apiClient.unregisterConnectionFailedListener(this);
        }

        // After this, methods that call activityRef.get() throw NullPointerException until create
        // runs again.
        activityRef = null;
        locationListener = null;
        apiClient = null;
    }

    public final long getLastGpsDialogTime() {
        return PrefsOptions.getExchanger().readLong(activityRef.get(),
                "last_show_not_gps_dialog");
    }

    /**
     * Notify listener with current location (if don't break timeout)
     */
    public final void notifyLocationListener(Location currentLocation) {
        Date currentTime = new Date();

        // The gap must be strictly greater than 5,000 ms. With one delivery at t, a location at t
        // + 3 s is dropped and one at t + 6 s is delivered. While no listener is set, nothing is
        // delivered and lastLocationTime does not move.
        if (getLocationListener() != null
                && (currentTime.getTime() - lastLocationTime.getTime()) > LOCATION_TIMEOUT_MILLIS) {
            // A null location is passed through unchanged.
            getLocationListener().onLocationChanged(currentLocation);

            lastLocationTime = currentTime;
        }
    }

    public LocationListener getLocationListener() {
        return locationListener;
    }

    public final void saveMapApiDialogTime() {
        long lastDialogShown = System.currentTimeMillis();
        // Records the current time, which checkGooglePlayServices then measures its one-hour
        // spacing from.
        PrefsOptions.getExchanger().writeLong(activityRef.get(),
                "last_show_not_map_api_dialog",
                lastDialogShown);
    }

    /**
     * Checks if Google Service is available
     */
    public boolean isGoogleServiceAvailable() {
        // A missing activity counts as available, so checkGooglePlayServices returns true without
        // showing anything.
        if (activityRef == null || activityRef.get() == null)
            return true;

        if (activityRef.get().isFinishing())
            return true;

        return (GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(activityRef.get()) == ConnectionResult.SUCCESS);
    }

    /**
     * Returns true if service connected, or is connecting
     */
    public boolean isLocationConnected() {
        if (apiClient == null)
            return false;

        // Counts a connection still in progress as connected, so a caller cannot tell whether
        // updates have started yet.
        return apiClient.isConnected() || apiClient.isConnecting();
    }

    /**
     * Connect client services (location updated)
     */
    @Override
    public void onConnected(Bundle dataBundle) {
		/*
		 * Register for location updates, then report the last known location.
		 */
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
                locationRequest, this);

        // getLastLocation can return null when no location is cached, and that null goes to the
        // listener.
        Location currentLocation = LocationServices.FusedLocationApi
                .getLastLocation(apiClient);

        // Passes through the five-second gap, so it is dropped if a location was delivered less
        // than five seconds earlier.
        notifyLocationListener(currentLocation);
    }

    /**
     * Failures are ignored here: no resolution is started and no retry follows.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {}

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Set location to use in current activity
     */
    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * Start connection to the services
     */
    public synchronized void start() {
        // Does nothing before create, after destroy, or when Play services were missing on the
        // first create.
        if (apiClient == null)
            return;

        apiClient.connect();
    }

    /**
     * Stop connection to the services
     */
    public synchronized void stop() {
        if (apiClient == null)
            return;

        apiClient.disconnect();
    }

    @Override
    public void onLocationChanged(Location location) {
        notifyLocationListener(location);
    }

    /**
     * Dialog to show if there's no GPS
     */
    public static class LocationDialogFragment extends DialogFragment implements
			Button.OnClickListener {

		/**
		 * Theme 0 means the dialog keeps its default theme and only the title is removed.
		 */
		public static LocationDialogFragment newInstance() {
			LocationDialogFragment res = new LocationDialogFragment();

			res.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

			return res;
		}

		public Button closeButton;
		public Button agreeButton;
		public CheckBox laterCheckBox;

		/**
		 * The framework rebuilds fragments through a public no-argument constructor, so this must
		 * stay.
		 */
		public LocationDialogFragment() {
			super();
		}

        @Override
        public void onClick(View view) {
			// Skips clicks that arrive after the fragment is detached or while its activity is
			// finishing; the dialog is then not dismissed either.
			if (!isAdded())
				return;

			if (getActivity() == null)
				return;

			if (getActivity().isFinishing())
				return;

			int viewId = view.getId();
			// Only the agree button opens the system location settings, and any other click only
			// dismisses the dialog.
			if (viewId != R.id.bt_close && viewId == R.id.bt_agree) {
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				getActivity().startActivity(intent);
			}

			// dismissAllowingStateLoss does not throw when the click comes after the state has
			// been saved.
			this.dismissAllowingStateLoss();
		}

        @NonNull
        @Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);

			// request a window without the title
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			return dialog;
		}

		@Override
		@Nullable
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
			return inflater.inflate(
					R.layout.raltenor_maps_fragment_dialog_location, container);
		}

		@Override
		public void onDestroyView() {
			// Clearing the flag here lets showLocationDialogIfNeeded show the dialog again on a
			// later call.
			LocationHelper.setLocationDialogShown(false);

			// laterCheckBox is null if the view was never created; only a ticked box postpones the
			// GPS dialog for an hour.
			if (laterCheckBox != null && laterCheckBox.isChecked()) {
				LocationHelper.onLocationDialogDismissed(getActivity());
			}

			super.onDestroyView();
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
