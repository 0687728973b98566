package ru.raltenor.maps.ux.geopoints.list;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.R;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.utils.DrawableUtils;
import ru.raltenor.maps.ux.geopoints.BaseGeoPointFilterContainerFragment;
import ru.raltenor.maps.ux.geopoints.detail.MapUtils;

/**
 * List page of the offices and ATMs screen: the filter toggles above a GeoPointsListFragment. The
 * menu item switches to the map through the list delegate.
 */
public class GeoPointListContainerFragment extends BaseGeoPointFilterContainerFragment<GeoPointsListFragment> {

    public static final String TAG = GeoPointListContainerFragment.class.getSimpleName();

    public static final String EXTRA_GEO_POINT_ROW = TAG + "::extra_geo_point_row";
    public static final String EXTRA_FILTER = TAG + "::extra_filter";
    public static final String EXTRA_ATM_IDS = TAG + "::extra_atm_ids";
    public static final String EXTRA_OFFICE_IDS = TAG + "::extra_office_ids";

    public GeoPointsListFragment.GeoPointsListFragmentDelegate delegate;

    @Nullable
    public GeoPoint geoPoint;
    public String filter;
    @Nullable
    public long[] atmIds;
    @Nullable
    public long[] officeIds;

    /**
     * Null arguments are left out of the bundle, so onCreate keeps the fields null for them.
     */
    public static Bundle buildArgs(String filter, @Nullable GeoPoint point, @Nullable long[] atmIds, @Nullable long[] officeIds) {
        Bundle args = new Bundle();
        if (point != null)
            args.putSerializable(EXTRA_GEO_POINT_ROW, point);
        if (filter != null)
            args.putString(EXTRA_FILTER, filter);
        if (atmIds != null)
            args.putLongArray(EXTRA_ATM_IDS, atmIds);
        if (officeIds != null)
            args.putLongArray(EXTRA_OFFICE_IDS, officeIds);
        return args;
    }

    public static GeoPointListContainerFragment newInstance(String filter, @Nullable GeoPoint point, @Nullable long[] atmIds, @Nullable long[] officeIds) {
        GeoPointListContainerFragment fragment = new GeoPointListContainerFragment();
        fragment.setArguments(buildArgs(filter, point, atmIds, officeIds));
        return fragment;
    }

    public GeoPointsListFragment.GeoPointsListFragmentDelegate getDelegate() {
        return delegate;
    }

    /**
     * Also passed on to the list already shown, so clicks reach the new delegate.
     */
    public void setDelegate(GeoPointsListFragment.GeoPointsListFragmentDelegate delegate) {
        this.delegate = delegate;
        if (getContentFragment() != null) {
            getContentFragment().setDelegate(delegate);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(EXTRA_FILTER))
                filter = args.getString(EXTRA_FILTER);
            if (args.containsKey(EXTRA_GEO_POINT_ROW))
                geoPoint = (GeoPoint) args.getSerializable(EXTRA_GEO_POINT_ROW);
            if (args.containsKey(EXTRA_ATM_IDS))
                atmIds = args.getLongArray(EXTRA_ATM_IDS);
            if (args.containsKey(EXTRA_OFFICE_IDS))
                officeIds = args.getLongArray(EXTRA_OFFICE_IDS);
        }
    }

    @Override
    public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateActionBarOptionsMenu(menu, inflater);

        // The map item is offered only by the page in the main content frame and only where the
        // device can draw the map.
        if (isActiveFragment() && MapUtils.isSupportMap(getActivity())) {
            inflater.inflate(R.menu.legal_menu_geo_points_list, menu);
            for (int i = 0; i < menu.size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                DrawableUtils.changeDrawableColor(getResources(), drawable, RaltenorMaps.Options.menuIconColor);
            }
        } else {
            MenuItem item = menu.findItem(R.id.menu_geoPointsShowMap);
            if (item != null)
                item.setVisible(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.raltenor_maps_fragment_geo_point_list_container, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_geoPointsShowMap) {
            if (delegate instanceof GeoPointsListFragment.GeoPointsListFragmentBehavior)
                ((GeoPointsListFragment.GeoPointsListFragmentBehavior) delegate).showMap();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is created and given the delegate before the commit, so it has the delegate
        // from its first lifecycle callback.
        GeoPointsListFragment listFragment = GeoPointsListFragment.newInstance(filter, geoPoint, atmIds, officeIds);
        listFragment.setDelegate(getDelegate());
        setContentFragment(listFragment);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fl_listFragmentContent, listFragment);
        ft.commit();
    }
}
