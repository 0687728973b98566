/*
 * Phone map of geo points that can switch back to a list and open detail screens. The factory
 * stores the same parameters as the list fragment. onCreate turns on the menu and installs
 * PhoneMapBehavior. That behavior opens details for a tapped point, and for a tapped cluster it
 * replaces the map with a list of that cluster's ATM and office ids.
 */
package ru.raltenor.ux.geopoints;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.GeoPointRow;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;

/**
 * Карта для телефонных устройств
 *
 */
public class PhoneGeoPointsMapFragment extends GeoPointsMapFragment {
    public static PhoneGeoPointsMapFragment newInstance(String zone, GeoPointRow rootOffice, long[] atmIds,
                                                        long[] officeIds) {
        PhoneGeoPointsMapFragment fragment = new PhoneGeoPointsMapFragment();
        fragment.setArguments(GeoPointsParams.writeToBundle(new Bundle(), zone, rootOffice, atmIds, officeIds));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setDelegate(new PhoneMapBehavior());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_geopoints_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_geopoints_list:
                ((BaseFragmentActivity) getActivity()).superOnBackPressed();
                result = true;
                break;
            case R.id.menu_geopoints_options:
                GeoPointsOptionsDashboardActivity.start(getActivity());
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void replaceHimself(Fragment f, String tag, boolean addToBackStack) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // getId is the container id of this fragment, so the new fragment takes this one's place
        // in the same container.
        fragmentTransaction.replace(getId(), f);
        fragmentTransaction.setBreadCrumbShortTitle(tag);
        if (addToBackStack) {
            // Uses a null back stack name; popping the entry returns to this map.
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }

    class PhoneMapBehavior extends GeoPointsMapFragmentBehavior {
        private PhoneMapBehavior() {}

        @Override
        public void onGeoPointClick(Context context, Long atmId, Long officeId) {
            // Hosts that are dashboard activities open the dashboard details screen; all other
            // hosts open the menu one.
            if (context instanceof GeoPointBaseDashboardActivity) {
                GeoPointsDetailsDashboardActivity.start(context, atmId, officeId);
            } else {
                GeoPointsDetailsMenuActivity.start(context, atmId, officeId);
            }
        }

        @Override
        public void onGeoClusterClick(Context context, List<Long> atmIds, List<Long> officeIds) {
            // The cluster's ids become the list's ATM and office id arrays, with zone and root
            // office left null. The back stack entry lets back return to the map.
            PhoneGeoPointsListFragment fragment = PhoneGeoPointsListFragment
                    .newInstance(null, null, ArrayUtils.convertToArray(atmIds, true),
                            ArrayUtils.convertToArray(officeIds, true));
            replaceHimself(fragment, "", true);
        }
    }
}
