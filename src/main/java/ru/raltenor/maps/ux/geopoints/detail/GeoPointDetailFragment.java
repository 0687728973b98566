/*
 * Hosts the geo-point detail screen and chooses the inner fragment from the point type in its
 * params. newInstance packs the params as a bundle under EXTRA_PARAMS, and onCreate reads them
 * back. onViewCreated places AtmDetailsFragment or OfficeDetailsFragment into the content frame
 * and passes the same params on.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.base.fragment.BaseParams;
import ru.raltenor.maps.R;
import ru.raltenor.maps.base.fragment.LegalBaseFragment;

public class GeoPointDetailFragment extends LegalBaseFragment {

    /**
     * Result code that AtmDetailsFragment's close button sends through the params' result
     * receiver.
     */
    public static final int RESULT_RECEIVER_CLOSE = 10;
    public static final String EXTRA_PARAMS = "extra_params";
    public static final String TAG = GeoPointDetailFragment.class.getSimpleName();

    public GeoPointDetailsParams params;

    public static GeoPointDetailFragment newInstance(GeoPointDetailsParams params) {
        GeoPointDetailFragment fragment = new GeoPointDetailFragment();
        Bundle args = new Bundle();
        args.putBundle(EXTRA_PARAMS, params.toBundle());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments created by newInstance.
        params = BaseParams.fromBundle(
                getArguments().getBundle(EXTRA_PARAMS), GeoPointDetailsParams.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.raltenor_maps_fragment_geo_point_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Returns early when an inner fragment is already in the frame, such as one restored with
        // saved state, so it is not replaced.
        if (getChildFragmentManager().findFragmentById(R.id.fl_fragmentContent) != null) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment fragment = null;
        // The ATM check runs first, and the office check only when the point is not an ATM.
        if (params.isAtm()) {
            fragment = AtmDetailsFragment.newInstance(params);
        } else if (params.isOffice()) {
            fragment = OfficeDetailsFragment.newInstance(params);
        }
        // Uses the child fragment manager, so the inner fragment is attached to this container
        // rather than to the activity.
        transaction.replace(R.id.fl_fragmentContent, fragment);
        transaction.commit();
    }
}
