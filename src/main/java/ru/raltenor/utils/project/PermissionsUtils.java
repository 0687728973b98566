/*
 * Requests camera, fine-location or contacts permission through Dexter and runs a caller's action
 * once it is granted. Each check method builds the same pair of listeners, one that runs the
 * action on grant and a snackbar listener that, on denial, shows a message over the activity's
 * content view with a button that opens settings, joins them in a CompositePermissionListener and
 * starts the check. The settings button is tinted through SettingsButtonColorCallback with the
 * greenLight colour resolved by getGreenLightColor.
 */
package ru.raltenor.utils.project;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import ru.raltenor.R;

public class PermissionsUtils {

    /**
     * From API 23 the theme-aware overload is used, since earlier platforms lack it; the
     * one-argument form covers those.
     */
    public static int getGreenLightColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.getResources().getColor(R.color.greenLight, activity.getTheme());
        } else {
            return activity.getResources().getColor(R.color.greenLight);
        }
    }


    /**
     * The action is run only from the grant callback, not here directly, so it may run after this
     * method returns and never runs when the permission is denied. The activity's content view
     * must exist, since the denial snackbar is attached to it.
     */
    public static void checkCameraPermittions(final Activity activity, @NonNull final Runnable action) {
        BasePermissionListener dialogCameraPermissionListener =
                new BasePermissionListener() {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        action.run();
                    }
                };

        SnackbarOnDeniedPermissionListener deniedPermListener =
                SnackbarOnDeniedPermissionListener.Builder.with((ViewGroup) activity.findViewById(android.R.id.content),
                        R.string.permission_camera_text)
                        .withOpenSettingsButton(activity.getString(R.string.permission_settings_btn))
                        .withCallback(new SettingsButtonColorCallback(getGreenLightColor(activity)))
                        .build();

        // Every permission event reaches both listeners; the first acts only on grant and the
        // snackbar listener only on denial, so each outcome gets exactly one reaction.
        CompositePermissionListener compositePermissionListener = new CompositePermissionListener(dialogCameraPermissionListener, deniedPermListener);

        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(compositePermissionListener)
                .check();
    }

    /**
     * Same flow as the camera check, but only ACCESS_FINE_LOCATION is requested, with the location
     * message on denial.
     */
    public static void checkLocationPermittions(final Activity activity, @NonNull final Runnable action) {
        BasePermissionListener dialogCameraPermissionListener =
                new BasePermissionListener() {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        action.run();
                    }
                };

        SnackbarOnDeniedPermissionListener deniedPermListener =
                SnackbarOnDeniedPermissionListener.Builder.with((ViewGroup) activity.findViewById(android.R.id.content),
                        R.string.permission_location_text)
                        .withOpenSettingsButton(activity.getString(R.string.permission_settings_btn))
                        .withCallback(new SettingsButtonColorCallback(getGreenLightColor(activity)))
                        .build();

        CompositePermissionListener compositePermissionListener = new CompositePermissionListener(dialogCameraPermissionListener, deniedPermListener);

        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(compositePermissionListener)
                .check();
    }

    /**
     * Same flow again, requesting READ_CONTACTS and showing the contacts message on denial.
     */
    public static void checkPhoneContactsPermittions(final Activity activity, @NonNull final Runnable action) {
        BasePermissionListener dialogCameraPermissionListener =
                new BasePermissionListener() {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        action.run();
                    }
                };

        SnackbarOnDeniedPermissionListener deniedPermListener =
                SnackbarOnDeniedPermissionListener.Builder.with((ViewGroup) activity.findViewById(android.R.id.content),
                        R.string.permission_contacts_text)
                        .withOpenSettingsButton(activity.getString(R.string.permission_settings_btn))
                        .withCallback(new SettingsButtonColorCallback(getGreenLightColor(activity)))
                        .build();

        CompositePermissionListener compositePermissionListener = new CompositePermissionListener(dialogCameraPermissionListener, deniedPermListener);

        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.READ_CONTACTS)
                .withListener(compositePermissionListener)
                .check();
    }

    /**
     * Colours the snackbar's open-settings button once the snackbar is shown (Dexter 6 has no
     * builder option for it).
     */
    public static class SettingsButtonColorCallback extends Snackbar.Callback {
        /**
         * Resolved colour int, as returned by getGreenLightColor, applied to the action text.
         */
        public final int color;

        public SettingsButtonColorCallback(int color) {
            this.color = color;
        }

        @Override
        public void onShown(Snackbar snackbar) {
            snackbar.setActionTextColor(color);
        }
    }
}
