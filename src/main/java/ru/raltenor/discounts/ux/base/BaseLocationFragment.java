package ru.raltenor.discounts.ux.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import ru.raltenor.discounts.ui.widget.CompatibilityBridgeShort;

/**
 * Fragment with its own {@link LocationHelper}, created when {@link #setHasListenLocation(boolean)}
 * was enabled before the activity is created, and connected while the fragment is started and
 * location is granted.
 */
public abstract class BaseLocationFragment extends BaseFragment {

	public boolean listenLocation = false;

	public LocationHelper locationHelper;

	public LocationHelper getLocationHelper() {
		return locationHelper;
	}

	public void setHasListenLocation(boolean listen) {
		listenLocation = listen;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (listenLocation && locationHelper == null && getActivity() instanceof AppCompatActivity) {
			locationHelper = new LocationHelper();
			locationHelper.create((AppCompatActivity) getActivity(), getView());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (locationHelper == null) {
			return;
		}
		Runnable startHelper = new Runnable() {
			@Override
			public void run() {
				if (locationHelper != null && isAdded()) {
					locationHelper.start();
				}
			}
		};
		// The helper connects only once the host reports the permission as granted.
		if (getActivity() instanceof CompatibilityBridgeShort) {
			((CompatibilityBridgeShort) getActivity()).checkLocationPermission(startHelper);
		} else {
			startHelper.run();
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
