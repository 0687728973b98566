/*
 * Hosts a geo-point list and a map as child fragments, side by side in two containers, and
 * connects them through three delegates. Each delegate is created on first use and cached. Clicks
 * on the map open a details dialog, or push a new container that is limited to a cluster's ids.
 * List clicks either show a balloon and then the details, or, in selection mode, broadcast the
 * chosen point and close the activity. The map's loading callbacks toggle `mapLoading` and rebuild
 * the options menu. `onShowMap` and the list delegate use `mapFragment`, which is only set in
 * `onViewCreated`, so the view must be created first.
 */
package ru.raltenor.maps.ux.geopoints;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import ru.raltenor.base.fragment.BaseFragment;
import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.R;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.ui.BroadcastTextWatcher;
import ru.raltenor.maps.ux.geopoints.detail.GeoPointDetailsDialogFragment;
import ru.raltenor.maps.ux.geopoints.detail.GeoPointDetailsParams;
import ru.raltenor.maps.ux.geopoints.detail.OfficeImagesDialogFragment;
import ru.raltenor.maps.ux.geopoints.list.GeoPointsListFragment;
import ru.raltenor.maps.ux.geopoints.map.GeoPointsMapFragment;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.utils.preferences.PrefsOptions;

/**
 * Its arguments come from `buildArgs` in `newInstance`, and the base getters (`getFilter`,
 * `getGeoPoint`, `getAtmIds`, `getOfficeIds`) pass them on to both children.
 */
public class MapContainerFragment extends BaseMapContainerFragment {
    public static final String TAG = MapContainerFragment.class.getSimpleName();

    public GeoPointsListFragment listFragment;
    public GeoPointsMapFragment mapFragment;

    public GeoPointsListFragment.GeoPointsListFragmentDelegate listDelegate;
    public GeoPointsMapFragment.GeoPointsMapFragmentDelegate mapDelegate;
    public GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate dialogDelegate;

    public EditText textFilter;

    /**
     * True from the map's `onLoadStart` until its `onLoadFinish`; each change invalidates the
     * options menu so that it is rebuilt.
     */
    public boolean mapLoading;

    /**
     * Built once and then reused, so the map delegate and the list delegate hand the same instance
     * to every details dialog they open.
     */
    public final GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate getGeoPointDialogDelegate() {
        if (dialogDelegate == null)
            dialogDelegate = new GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate() {
                @Override
                public void onShowMap(BaseFragment fragment, GeoPoint geoPoint) {
                    // Uses the map fragment stored in onViewCreated, whether this fragment built
                    // its children or they were restored by the fragment manager.
                    GeoPointsMapFragment mapFragment = MapContainerFragment.this.mapFragment;
                    mapFragment.showGeoPoint(new LatLng(geoPoint.latitude, geoPoint.longitude));
                }

                @Override
                public void onShowImages(Activity context, long resId, String[] uris, String geoPointName) {
                    // Shows the images in this fragment's child fragment manager, starting at
                    // index 0 of `uris`.
                    OfficeImagesDialogFragment.show(getChildFragmentManager(), resId, 0, uris, geoPointName);
                }
            };
        return dialogDelegate;
    }

    /**
     * Wraps `GeoPointsMapFragmentBehavior` and calls `super` in the load callbacks, so the base
     * behaviour still runs before the loading flag and the menu are updated.
     */
    public final GeoPointsMapFragment.GeoPointsMapFragmentDelegate getMapDelegate() {
        if (mapDelegate == null) {
            mapDelegate = new GeoPointsMapFragment.GeoPointsMapFragmentBehavior() {
                @Override
                public void onLoadStart(Activity context) {
                    super.onLoadStart(context);
                    MapContainerFragment.this.mapLoading = true;
                    getActivity().supportInvalidateOptionsMenu();
                }

                @Override
                public void onLoadFinish(Activity context) {
                    super.onLoadFinish(context);
                    MapContainerFragment.this.mapLoading = false;
                    getActivity().supportInvalidateOptionsMenu();
                }

                @Override
                public void onGeoPointClick(Context context, Long atmId, Long officeId) {
                    GeoPointDetailsParams params = new GeoPointDetailsParams();
                    params.atmId = atmId;
                    params.officeId = officeId;

                    if (atmId != null)
                        GeoPointDetailsDialogFragment.show(getActivity(), params, getGeoPointDialogDelegate());
                    else if (officeId != null) {
                        GeoPointDetailsDialogFragment.show(getActivity(), params, getGeoPointDialogDelegate());
                    }
                }

                @Override
                public void onGeoClusterClick(Context context, List<Long> atms, List<Long> offices) {
                    // A cluster click builds a fresh container with no filter and no focused
                    // point, restricted to the cluster's ATM and office ids.
                    Fragment fr = MapContainerFragment.newInstance(
                            null,
                            null,
                            ArrayUtils.convertToArray(atms, true),
                            ArrayUtils.convertToArray(offices, true)
                    );

                    int size = ArrayUtils.size(atms, offices);
                    String subtitle = getString(R.string.bankomaty_i_oficy_x, size);
                    // Puts the new container in place of this one on the back stack, so Back
                    // returns to the full view; the subtitle carries the count from
                    // `ArrayUtils.size`.
                    MapContainerFragment.this.replaceHimselfWithBackStack(
                            fr,
                            subtitle
                    );
                }
            };
        }
        return mapDelegate;
    }

    public final GeoPointsListFragment.GeoPointsListFragmentDelegate getListDelegate() {
        if (listDelegate == null) {
            // Keeps `lastClicked` across clicks, which makes the details depend on two clicks in a
            // row on the same item.
            listDelegate = new GeoPointsListFragment.GeoPointsListFragmentBehavior() {
                // a second click on the same item opens its details
                public GeoPoint lastClicked = new GeoPoint();

                @Override
                public void onGeoPointItemClick(GeoPoint geoPoint) {
                    // The behaviour mode is a global option, read again on every click.
                    switch (RaltenorMaps.Options.behaviourMode) {
                        case VIEW_MODE:
                            GeoPointDetailsParams params = new GeoPointDetailsParams();
                            params.geoPoint = geoPoint;
                            if (lastClicked.equals(geoPoint)) {
                                GeoPointDetailsDialogFragment.show(getActivity(), params, getGeoPointDialogDelegate());
                            } else {
                                // On a first click the map only shows a balloon for the point's
                                // ATM or office id, and a toast tells the user to tap the item
                                // again.
                                mapFragment.showBalloon(
                                        geoPoint.atm_id,
                                        geoPoint.office_id
                                );
                                Toast.makeText(
                                        getActivity(),
                                        R.string.chtobi_ontkrit_opisanie_najmite_na_punkt_v_spiske_vtoroi_raz,
                                        Toast.LENGTH_SHORT
                                ).show();
                            }
                            // Updated in both branches. For example, clicking A and then B shows
                            // two balloons, and clicking B once more opens B's details.
                            lastClicked = geoPoint;
                            break;
                        case SELECTION_MODE:
                            // The fragment may already be detached when the click arrives; without
                            // the context or the activity, the broadcast and `finish` cannot run.
                            if (getContext() == null || getActivity() == null)
                                return;

                            // Sends the selected point as an extra to local receivers, then
                            // finishes the hosting activity, which ends the selection.
                            Intent intent = new Intent(".broadcast_action_save");
                            intent.putExtra("geoPointExtraKey", geoPoint);
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                            getActivity().finish();
                            break;
                    }
                }
            };
        }
        return listDelegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        asyncRefresh();
        setHasRecreateViewOnConfigurationChange(true);
    }

    @Override
    public View onCreateInsideView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.raltenor_maps_fragment_map_container, container, false);
        // Saved here so that `onViewCreated` can attach the text watcher; this relies on this
        // method running before `onViewCreated`.
        textFilter = (EditText) root.findViewById(R.id.cet_TextFilter);
        return root;
    }

    @Override
    public void onUpdateGeoPointOptions() {
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every edit of the filter text goes through a `BroadcastTextWatcher` bound to the
        // activity.
        textFilter.addTextChangedListener(new BroadcastTextWatcher(getActivity()));
        view.requestFocus();

        FragmentManager fm = getChildFragmentManager();
        // Children are added only when a container is empty; on a restore with both present,
        // the restored children are picked up and the delegates are attached to them.
        if (fm.findFragmentById(R.id.fl_leftContent) == null || fm.findFragmentById(R.id.fl_mainContent) == null) {
            FragmentTransaction tr = fm.beginTransaction();

            // Both children get the same filter, point and id arrays, and each gets its delegate
            // before `commit`. The fields are assigned directly, because `commit` is scheduled and
            // `findFragmentById` would not yet return them.
            listFragment = GeoPointsListFragment.newInstance(getFilter(), getGeoPoint(), getAtmIds(), getOfficeIds());
            listFragment.setDelegate(getListDelegate());
            tr.replace(R.id.fl_leftContent, listFragment);

            mapFragment = GeoPointsMapFragment.newInstance(getFilter(), getGeoPoint(), getAtmIds(), getOfficeIds());
            mapFragment.setDelegate(getMapDelegate());
            tr.replace(R.id.fl_mainContent, mapFragment);

            tr.commit();
        } else {
            listFragment = (GeoPointsListFragment) fm.findFragmentById(R.id.fl_leftContent);
            listFragment.setDelegate(getListDelegate());
            mapFragment = (GeoPointsMapFragment) fm.findFragmentById(R.id.fl_mainContent);
            mapFragment.setDelegate(getMapDelegate());
        }
    }

    /**
     * Persists the current options asynchronously, pushes them to each child that already exists,
     * and then calls the hook that invalidates the menu.
     */
    public void updateGeoPointOptions() {
        PrefsOptions.GeoPointOptions options = getGeoPointOptions();
        PrefsOptions.writeGeoPointOptionsAsync(getActivity(), options);

        if (listFragment != null)
            listFragment.setGeoPointOptions(getGeoPointOptions());
        if (mapFragment != null)
            mapFragment.setGeoPointOptions(getGeoPointOptions());

        onUpdateGeoPointOptions();
    }

    public static Fragment newInstance() {
        return newInstance(null, null, null, null);
    }

    /**
     * Any argument may be null; the no-argument overload passes null for all four.
     */
    public static Fragment newInstance(String filter, GeoPoint geoPoint, long[] atms, long[] offices) {
        Fragment f = new MapContainerFragment();
        f.setArguments(
                BaseMapContainerFragment.buildArgs(filter, geoPoint, atms, offices)
        );
        return f;
    }
}
