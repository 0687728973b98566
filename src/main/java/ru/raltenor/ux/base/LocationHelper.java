/*
 * Wraps the fused location provider for one activity. create stores the activity, shows a dialog
 * when both GPS and network providers are off, and builds a GoogleApiClient only when Google Play
 * services are available. start and stop connect and disconnect that client. Once connected,
 * onConnected checks location permissions, requests periodic updates and forwards the last known
 * fix and every later one to the listener set through setLocationListener. Both dialogs are
 * throttled by timestamps kept in PrefsMain and by static fields shared by all helper instances,
 * and the nested fragment clears the shown flag when it goes away.
 */
package ru.raltenor.ux.base;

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

import androidx.annotation.NonNull;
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

import java.text.DateFormat;
import java.util.Date;

import ru.raltenor.R;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.utils.project.PrefsMain;

/**
 * create and startLocationUpdates register this helper as the callback, so results reach it first
 * and are then passed on to locationListener.
 */
public class LocationHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    public static final String TAG = LocationHelper.class.getSimpleName();

    /**
     * Preferred update interval of 10 * 1000 = 10,000 ms; the fastest interval below lets fixes
     * arrive as often as once per 5,000 ms.
     */
    public final static int LOCATION_UPDATE_TIME_MILLIS = 10 * 1000;
    public final static int LOCATION_UPDATE_TIME_MILLIS_FAST = 5 * 1000;
    /**
     * Minimum gap between two Play services error dialogs: 60 * 60 * 1000 = 3,600,000 ms.
     */
    public final static int SHOW_GOOGLE_MAP_ERROR_DIALOG_TIMEOUT = 60 * 60 * 1000; //1 час

    /**
     * Minimum gap, in ms, that showLocationDialog requires between now and the time stored under
     * last_show_not_gps_dialog.
     */
    public final static int MINIMUM_NO_GPS_DIALOG_TIMEOUT = 30 * 1000; //30 секунд
    /**
     * Static so it outlives each helper instance; checkGooglePlayServices compares it with the
     * current activity's simple class name.
     */
    public static String lastErrorActivityName;

    public AppCompatActivity activity;
    /**
     * Static and shared by every helper, so showLocationDialog opens at most one no-location
     * dialog at a time; a null value counts as not shown.
     */
    public static volatile Boolean dialogShown = false;

    public GoogleApiClient apiClient;


    public Location currentLocation;


    public LocationListener locationListener;

    public LocationRequest locationRequest;

    public String lastLocationUpdateTime;

    public static Boolean setDialogShown(Boolean bool) {
        return dialogShown = bool;
    }

    public static void snoozeGpsDialog(Activity activity) {
        postponeGpsDialog(activity);
    }

    public static long getLastMapApiDialogTime(Activity act) {
        return PrefsMain.getExchanger().readLong(act, "last_show_not_map_api_dialog");
    }

    /**
     * Stores a future time, now plus one hour, rather than the current time. showLocationDialog
     * shows only when now minus this value is at least 30,000 ms, so a snooze at time T stores T +
     * 3,600,000 and keeps the dialog hidden until T + 3,630,000.
     */
    public static void postponeGpsDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        if (context == null) {
            return;
        }
        long now = System.currentTimeMillis();
        long delay = now + 60 * 60 * 1000;
        PrefsMain.getExchanger().writeLong(context, "last_show_not_gps_dialog", delay);
    }

    /**
     * activity must be set, since the fragment is shown through its support fragment manager;
     * rootContainer serves only as a non-null gate.
     */
    public final void showLocationDialog(View rootContainer) {
        if ((dialogShown == null || !dialogShown) && rootContainer != null) {
            long lastGpsDialogTime = getLastGpsDialogTime();
            long now = System.currentTimeMillis();
            if ((now - lastGpsDialogTime) >= MINIMUM_NO_GPS_DIALOG_TIMEOUT) {
                DialogFragment show = LocationDialogFragment.newInstance();
                show.show(activity.getSupportFragmentManager(), "LocationDialogFragment");
                // Set right after show so repeated calls before dismissal are ignored; the
                // fragment resets it in onDismiss and onDestroy.
                dialogShown = true;
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // With no activity the permission check is skipped and updates are requested directly.
        if (activity != null) {
            int permissionState = ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            // выходим, только если не выдано ни одно из разрешений на геолокацию
            if (permissionState != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Updates are requested before the cached fix is read, so the listener may get that fix
        // and then fresh ones; when no cached fix exists, nothing is forwarded yet.
        startLocationUpdates();
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (currentLocation != null) {
            if (getLocationListener() != null) {
                getLocationListener().onLocationChanged(currentLocation);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps the latest fix and a time string in the default locale's time format, so the
        // getters reflect the last update even when no listener is set.
        currentLocation = location;
        lastLocationUpdateTime = DateFormat.getTimeInstance().format(new Date());
        if (getLocationListener() != null) {
            getLocationListener().onLocationChanged(location);
        }
    }

    /**
     * Returns false whenever services are unavailable, whether or not the error dialog appeared.
     * When the activity is null or finishing, isGoogleServiceAvailable reports true and so does
     * this.
     */
    public boolean checkGooglePlayServices() {
        if (!isGoogleServiceAvailable()) {
            if (activity != null) {
                long nowTime = System.currentTimeMillis();
                long lastDialogTime = getLastMapApiDialogTime(activity);
                // Example: after the dialog is shown at time T for activity A, activity B at T +
                // 1,800,000 ms is skipped because under an hour has passed, and activity A at T +
                // 4,000,000 ms is skipped because its name matches lastErrorActivityName.
                if (nowTime - lastDialogTime >= SHOW_GOOGLE_MAP_ERROR_DIALOG_TIMEOUT && !activity.isFinishing() &&
                        //отображаем диалог, только если в прошлый раз показывали его для другой активити
                        (!activity.getClass().getSimpleName().equals(lastErrorActivityName))
                        ) {
                    int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
                    // The error code is read again to build the matching dialog. The dialog may be
                    // null, and the time and activity name are recorded either way.
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 9000);
                    if (dialog != null) {
                        dialog.show();
                    }
                    //запоминаем активити, для которой показывали этот диалог
                    lastErrorActivityName = activity.getClass().getSimpleName();
                    saveMapApiDialogTime();
                }
            }
            return false;
        }
        return true;
    }

    public final long getLastGpsDialogTime() {
        // Reads through the activity itself, while postponeGpsDialog writes through the
        // application context.
        return PrefsMain.getExchanger().readLong(activity, "last_show_not_gps_dialog");
    }

    public void checkGpsEnabled(View rootContainer) {
        if (rootContainer == null) {
            return;
        }
        // activity must already be set, which create does before calling this.
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only when both providers are disabled; either one being on is enough to skip the dialog.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            showLocationDialog(rootContainer);
        }
    }

    /**
     * The activity is stored first because checkGpsEnabled and checkGooglePlayServices read it.
     * When Play services are missing, apiClient is not built (null on a fresh helper), so start
     * and stop do nothing and no updates arrive.
     */
    public void create(AppCompatActivity activity, View rootContainer) {
        this.activity = activity;
        checkGpsEnabled(rootContainer);
        //проверим наличие сервисов Google Play на устройстве

        if (!checkGooglePlayServices()) {
            return;
        }
        createLocationRequest();
        apiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

    }

    /**
     * High-accuracy priority with the 10 s and 5 s intervals; this must run before
     * startLocationUpdates, which passes locationRequest as it is.
     */
    public void createLocationRequest() {
        Logger.i(TAG, "createLocationRequest");
        locationRequest = new LocationRequest();
        locationRequest.setInterval(LOCATION_UPDATE_TIME_MILLIS);
        locationRequest.setFastestInterval(LOCATION_UPDATE_TIME_MILLIS_FAST);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    public final void saveMapApiDialogTime() {
        long now = System.currentTimeMillis();
        PrefsMain.getExchanger().writeLong(activity, "last_show_not_map_api_dialog", now);
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public String getLastLocationUpdateTime() {
        return lastLocationUpdateTime;
    }

    public LocationListener getLocationListener() {
        return locationListener;
    }

    /**
     * Возвращает значение true, если сервисы Google Play доступны на устройстве
     * или активити не задана либо завершается
     *
     * @return true - сервисы Google Play доступны на устройстве
     */
    public boolean isGoogleServiceAvailable() {
        if (activity != null && !activity.isFinishing()) {
            return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
        }
        return true;
    }

    /**
     * A connection still in progress counts as connected, so callers treat a pending connect like
     * an established one.
     */
    public boolean isLocationConnected() {
        if (apiClient == null) {
            return false;
        }

        if (apiClient.isConnected() || apiClient.isConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * start and stop synchronize on the helper so connect and disconnect calls from different
     * threads do not interleave; both do nothing until create has built the client.
     */
    public synchronized void start() {
        if (apiClient == null) {
            return;
        }
        apiClient.connect();
    }

    /**
     * Registers this helper, not locationListener, so each fix passes through onLocationChanged
     * and updates currentLocation first. It needs a connected apiClient and a built
     * locationRequest, and onConnected is its only caller shown.
     */
    public void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    public synchronized void stop() {
        if (apiClient == null) {
            return;
        }
        apiClient.disconnect();
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    public static class LocationDialogFragment extends DialogFragment implements View.OnClickListener {
        public CheckBox laterCheckBox;
        public Button closeButton;
        public Button agreeButton;

        @NonNull
        public static LocationDialogFragment newInstance() {
            LocationDialogFragment fragment = new LocationDialogFragment();
            // This no-title style and FEATURE_NO_TITLE in onCreateDialog both keep a title bar off
            // the dialog.
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            return fragment;
        }

        @Override
        public void onClick(View view) {
            // Clicks arriving after the fragment is detached, or while its activity is finishing,
            // are ignored and do not dismiss.
            if (!isAdded()) {
                return;
            }
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Only the agree button opens the system location settings; both buttons then dismiss,
            // and dismissAllowingStateLoss lets that proceed even after the activity state has
            // been saved.
            if (view.getId() == R.id.bt_agree) {
                Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(gpsOptionsIntent);
            }
            dismissAllowingStateLoss();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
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
            // Cleared here as well as in onDismiss, so the shared flag does not stay true once the
            // fragment is gone.
            setDialogShown(false);
            super.onDestroy();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            setDialogShown(false);
            // The checkbox is read at dismissal, so the snooze applies however the dialog closes;
            // laterCheckBox is null if the view was never created.
            if (laterCheckBox != null && laterCheckBox.isChecked()) {
                LocationHelper.snoozeGpsDialog(getActivity());
            }
            super.onDismiss(dialog);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The buttons are dereferenced right away, so fragment_dialog_location must contain
            // bt_close and bt_agree.
            laterCheckBox = view.findViewById(R.id.cb_later);
            closeButton = view.findViewById(R.id.bt_close);
            agreeButton = view.findViewById(R.id.bt_agree);

            closeButton.setOnClickListener(this);
            agreeButton.setOnClickListener(this);
        }
    }
}
