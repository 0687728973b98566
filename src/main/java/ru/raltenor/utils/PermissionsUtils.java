/*
 * Requests single runtime permissions (location, contacts, SMS receipt, camera) through Dexter and
 * runs the caller's action depending on the outcome. Each public method combines two listeners:
 * one runs the action when access is granted, and the other shows a snackbar on denial with a
 * button that opens the app settings. The SMS method differs by running its action on denial as
 * well. Every snackbar attaches to the android.R.id.content view of the given activity.
 */
package ru.raltenor.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import androidx.annotation.NonNull;
import android.view.ViewGroup;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

import ru.raltenor.R;

public class PermissionsUtils {

	/**
	 * actionIfAllow runs only when access is granted. On denial the caller gets nothing back
	 * except the snackbar, so code waiting on the action must not assume it will run.
	 */
	public static void checkLocationPermittions(final Activity activity, @NonNull final Runnable actionIfAllow) {
		PermissionListener feedbackViewPermissionListener = new BasePermissionListener() {
			@Override
			public void onPermissionGranted(PermissionGrantedResponse response) {
				actionIfAllow.run();
			}
		};

		// The snackbar is anchored to the activity's root content view, and its settings button is
		// tinted greenLight. A user who declined can use that button to open the app settings and
		// grant access there.
		SnackbarOnDeniedPermissionListener snackbarOnDeniedPermissionListener = SnackbarOnDeniedPermissionListener
				.Builder.with((ViewGroup) activity.findViewById(android.R.id.content), R.string.permission_location_text)
				.withOpenSettingsButton(activity.getString(R.string.permission_settings_btn))
				.withOpenSettingsButtonColor(getGreenLightColor(activity))
				.build();

		// The composite forwards each callback to both listeners, so the grant action and the
		// denial snackbar stay independent of each other.
		CompositePermissionListener audioPermissionListener = new CompositePermissionListener(
				feedbackViewPermissionListener,
				snackbarOnDeniedPermissionListener);

		// check() starts the request; results arrive only through the composite listener.
		Dexter.withActivity(activity)
				.withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				.withListener(audioPermissionListener)
				.check();
	}

	/**
	 * Same flow as the location check, but for READ_CONTACTS and with its own snackbar text.
	 */
	public static void checkPhoneContactsPermittions(final Activity activity, @NonNull final Runnable actionIfAllow) {
		PermissionListener feedbackViewPermissionListener = new BasePermissionListener() {
			@Override
			public void onPermissionGranted(PermissionGrantedResponse response) {
				actionIfAllow.run();
			}
		};

		SnackbarOnDeniedPermissionListener snackbarOnDeniedPermissionListener = SnackbarOnDeniedPermissionListener
				.Builder.with((ViewGroup) activity.findViewById(android.R.id.content), R.string.permission_contacts_text)
				.withOpenSettingsButton(activity.getString(R.string.permission_settings_btn))
				.withOpenSettingsButtonColor(getGreenLightColor(activity))
				.build();

		CompositePermissionListener audioPermissionListener = new CompositePermissionListener(
				feedbackViewPermissionListener,
				snackbarOnDeniedPermissionListener);

		Dexter.withActivity(activity)
				.withPermission(Manifest.permission.READ_CONTACTS)
				.withListener(audioPermissionListener)
				.check();
	}

	/**
	 * Runs action whether RECEIVE_SMS is granted or denied, so the caller proceeds either way; on
	 * denial the snackbar still appears through the second listener.
	 */
	public static void checkSMSPermittions(final Activity activity, @NonNull final Runnable action) {
		PermissionListener feedbackViewPermissionListener = new BasePermissionListener() {
			@Override
			public void onPermissionGranted(PermissionGrantedResponse response) {
				action.run();
			}

			@Override
			public void onPermissionDenied(PermissionDeniedResponse response) {
				action.run();
			}
		};

		SnackbarOnDeniedPermissionListener snackbarOnDeniedPermissionListener = SnackbarOnDeniedPermissionListener
				.Builder.with((ViewGroup) activity.findViewById(android.R.id.content), R.string.permission_sms_text)
				.withOpenSettingsButton(activity.getString(R.string.permission_settings_btn))
				.withOpenSettingsButtonColor(getGreenLightColor(activity))
				.build();

		CompositePermissionListener audioPermissionListener = new CompositePermissionListener(
				feedbackViewPermissionListener,
				snackbarOnDeniedPermissionListener);

		Dexter.withActivity(activity)
				.withPermission(Manifest.permission.RECEIVE_SMS)
				.withListener(audioPermissionListener)
				.check();
	}

    /**
     * Same flow for CAMERA; the action runs only when access is granted.
     */
    public static void checkCameraPermittions(final Activity activity, @NonNull final Runnable actionIfAllow) {
        PermissionListener feedbackViewPermissionListener = new BasePermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                actionIfAllow.run();
            }
        };

        SnackbarOnDeniedPermissionListener snackbarOnDeniedPermissionListener = SnackbarOnDeniedPermissionListener
                .Builder.with((ViewGroup) activity.findViewById(android.R.id.content), R.string.permission_camera_text)
                .withOpenSettingsButton(activity.getString(R.string.permission_settings_btn))
                .withOpenSettingsButtonColor(getGreenLightColor(activity))
                .build();

        CompositePermissionListener audioPermissionListener = new CompositePermissionListener(
                feedbackViewPermissionListener,
                snackbarOnDeniedPermissionListener);

        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(audioPermissionListener)
                .check();
    }

	/**
	 * The theme-aware getColor overload exists from API 23; older devices fall back to the
	 * single-argument form, so the color resolves on both.
	 */
	private static int getGreenLightColor(Activity activity) {
		return Build.VERSION.SDK_INT >= 23
				? activity.getResources().getColor(R.color.greenLight, activity.getTheme())
				: activity.getResources().getColor(R.color.greenLight);
	}
}
