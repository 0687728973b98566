package ru.raltenor.maps.base.fragment;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

import ru.raltenor.base.mvp.Presenter;
import ru.raltenor.maps.base.activity.BaseLocationFragmentActivity;

/**
 * Refresh fragment that receives the locations of its BaseLocationFragmentActivity while it is
 * started, once setHasListenLocation(true) was called.
 */
public abstract class BaseLocationFragment<P extends Presenter> extends BaseRefreshFragment<P> implements LocationListener {

    public boolean listenLocation = false;

    public void setHasListenLocation(boolean listen) {
        listenLocation = listen;
    }

    public boolean isListenLocation() {
        return listenLocation;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listenLocation && getActivity() instanceof BaseLocationFragmentActivity) {
            ((BaseLocationFragmentActivity) getActivity()).addLocationListener(this);
        }
    }

    @Override
    public void onStop() {
        if (getActivity() instanceof BaseLocationFragmentActivity) {
            ((BaseLocationFragmentActivity) getActivity()).removeLocationListener(this);
        }
        super.onStop();
    }

    @Override
    public void onLocationChanged(Location location) {
    }
}
