/*
 * Phone list of geo points with a collapsible text filter and menu actions for options, map and
 * search. The factory stores the zone, root office and id arrays through GeoPointsParams. onCreate
 * turns on the menu and installs a click delegate; onViewCreated attaches a BroadcastTextWatcher
 * to the filter field, and onDestroyView removes it. The search action toggles the filter row, and
 * a back press closes an open filter first. The map action either starts location listening or
 * replaces this list with a map fragment that carries the same filter and ids.
 */
package ru.raltenor.ux.geopoints;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.raltenor.R;
import ru.raltenor.io.resp.GeoPointRow;
import ru.raltenor.ui.BroadcastTextWatcher;
import ru.raltenor.ui.EditTextFocusChangeListener;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Список для телефонных устройств
 *
 */
public class PhoneGeoPointsListFragment extends GeoPointsListFragment {
    private View filterLayout;
    private View.OnFocusChangeListener filterFocusListener;
    private BroadcastTextWatcher filterWatcher;

    public static PhoneGeoPointsListFragment newInstance() {
        return newInstance(null, null, null, null);
    }

    public static PhoneGeoPointsListFragment newInstance(String zone, GeoPointRow rootOffice,
                                                         long[] atmIds, long[] officeIds) {
        PhoneGeoPointsListFragment fragment = new PhoneGeoPointsListFragment();
        fragment.setArguments(GeoPointsParams.writeToBundle(new Bundle(), zone, rootOffice, atmIds, officeIds));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setUseProxyOnBackPressedToFragment(true);
        // Item taps go through GeoPointClickDelegate, which opens a details screen.
        setDelegate(new GeoPointClickDelegate());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_geopoints_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        filterLayout = view.findViewById(R.id.ll_filter);
        registerStatusReceiver();
    }

    /**
     * Returns the filter EditText, or null when the view does not exist yet or has been destroyed.
     */
    private EditText hasCursor() {
        return getView() == null ? null : (EditText) getView().findViewById(R.id.editText_filter);
    }

    private void registerStatusReceiver() {
        // Checking filterWatcher for null keeps one watcher per view. Unregistering resets it, so
        // the next onViewCreated can attach a new one.
        if (filterWatcher == null && hasCursor() != null) {
            filterWatcher = new BroadcastTextWatcher(getActivity());
            hasCursor().addTextChangedListener(filterWatcher);
        }
    }

    private void unregisterStatusReceiver() {
        if (filterWatcher != null && hasCursor() != null) {
            hasCursor().removeTextChangedListener(filterWatcher);
            filterWatcher = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Runs before super so that getView still returns the view and the watcher can be detached
        // from its field.
        unregisterStatusReceiver();
        super.onDestroyView();
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_geopoints, menu);
        super.onCreateActionBarOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_geopoints_options:
                GeoPointsOptionsDashboardActivity.start(getActivity());
                result = true;
                break;
            case R.id.menu_geopoints_map:
                FragmentActivity activity = getActivity();
                // 0 is PackageManager.PERMISSION_GRANTED. When both location permissions are
                // granted and the location service is not yet connected, location listening starts
                // and this tap does not open the map. In every other case the map replaces the
                // list.
                if (ActivityCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == 0
                        && ActivityCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == 0
                        && !isLocationServiceConnected()) {
                    startListenLocation();
                } else {
                    PhoneGeoPointsMapFragment geoPointsMapFragment =
                            PhoneGeoPointsMapFragment.newInstance(getFilter(), getGeoPointRow(), getAtmIds(), getOfficeIds());
                    // Added to the back stack, so pressing back on the map returns to this list.
                    replaceHimself(geoPointsMapFragment, "", true);
                }
                result = true;
                break;
            case R.id.menu_geopoints_search:
                scheduleReload();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Shows the filter row and focuses its field, with an EditTextFocusChangeListener attached.
     */
    private void resolveLocation() {
        filterLayout.setVisibility(View.VISIBLE);
        if (filterFocusListener == null) {
            filterFocusListener = new EditTextFocusChangeListener(getActivity(), hasCursor());
        }
        hasCursor().setOnFocusChangeListener(new EditTextFocusChangeListener(getActivity(), hasCursor()));
        hasCursor().requestFocus();
    }

    private void scheduleReload() {
        // Works as a toggle: an open filter is cleared and hidden, and a closed one is shown and
        // focused.
        if (filterLayout.getVisibility() == View.VISIBLE) {
            hasCursor().setText("");
            filterLayout.setVisibility(View.GONE);
        } else {
            resolveLocation();
        }
    }

    @Override
    public void onPostPrepareOptionsMenu(final Menu menu) {
        if (menu.hasVisibleItems()) {
            MenuItem menuItem = menu.findItem(R.id.menu_geopoints_map);
            if (menuItem != null) {
                // The map item is shown only when the device supports maps, a location helper
                // exists and Google services are available.
                menuItem.setVisible(MapUtils.isSupportMap(getActivity()) && getLocationHelper() != null
                        && getLocationHelper().isGoogleServiceAvailable());
            }
        }
        super.onPostPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // An open filter takes the back press; only when it is closed does the base class handle
        // it.
        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
            hasCursor().setText("");
        } else {
            super.onBackPressed();
        }
    }

    static class GeoPointClickDelegate implements GeoPointsListFragmentDelegate{
        private GeoPointClickDelegate() {}

        @Override
        public void onGeoPointItemClick(Context context, Cursor cursor, View view) {
            GeoPointRow geoPointRow = ParserUtils.mapCursor(cursor, GeoPointRow.class);
            // The cursor row is first mapped to a GeoPointRow. Session activities then open the
            // menu-style details screen, and other activities open the dashboard one.
            if (context instanceof SessionBaseFragmentActivity) {
                GeoPointsDetailsMenuActivity.start(context, geoPointRow);
            } else {
                GeoPointsDetailsDashboardActivity.start(context, geoPointRow);
            }
        }
    }
}
