/*
 * Hosts the geo-point map screen. It reads a filter, a focus point and ATM and office id arrays
 * from its arguments. When the view is created, it places a GeoPointsMapFragment built from those
 * values into a child container and hands it the delegate. It also owns the overlay controls: zoom
 * buttons that zoom by dragging or tapping, and a find-me button shown only with fine location
 * permission. setDelegate has to be called before onViewCreated, because that is the only place
 * the delegate is passed to the child.
 */
package ru.raltenor.maps.ux.geopoints.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import ru.raltenor.maps.RaltenorMaps;
import ru.raltenor.maps.R;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;
import ru.raltenor.maps.utils.DrawableUtils;
import ru.raltenor.maps.ux.geopoints.BaseGeoPointFilterContainerFragment;

public class GeoPointMapContainerFragment extends BaseGeoPointFilterContainerFragment<GeoPointsMapFragment>
{

	public static final String TAG = GeoPointMapContainerFragment.class
		.getSimpleName();

	/**
	 * Every argument key is prefixed with the class simple name, so the keys stay distinct inside
	 * a shared Bundle.
	 */
	public static final String EXTRA_GEO_POINT_ROW =
		GeoPointMapContainerFragment.TAG + "::extra_geo_point_row";

	public static final String EXTRA_FILTER =
		GeoPointMapContainerFragment.TAG + "::extra_filter";

	public static final String EXTRA_ATM_IDS =
		GeoPointMapContainerFragment.TAG + "::extra_atm_ids";

	public static final String EXTRA_OFFICE_IDS =
		GeoPointMapContainerFragment.TAG + "::extra_office_ids";

	/**
	 * Read when the child map fragment is created and when the map menu item is chosen.
	 */
	public GeoPointsMapFragment.GeoPointsMapFragmentDelegate mDelegate;

	@Nullable
	public GeoPoint mGeoPoint;
	public String mFilter;
	@Nullable
	public long[] mAtmIds;
	@Nullable
	public long[] mOfficeIds;

    public
	Button zoomInButton;
    public
    Button zoomOutButton;
    public
	Button findMeButton;


    /**
     * A null input is simply not put into the Bundle, so onCreate finds no key and leaves the
     * matching field null. The point is stored as a Serializable.
     */
    public static Bundle buildArgs(String filter, @Nullable GeoPoint point, @Nullable long[] atmIds, @Nullable long[] officeIds)
    {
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


    public static GeoPointMapContainerFragment newInstance(String filter, @Nullable GeoPoint point, @Nullable long[] atmIds, @Nullable long[] officeIds)
    {
		GeoPointMapContainerFragment fragment = new GeoPointMapContainerFragment();

		fragment.setArguments(buildArgs(filter, point, atmIds, officeIds));

		return fragment;
    }


    public GeoPointsMapFragment.GeoPointsMapFragmentDelegate getDelegate() {
    	return mDelegate;
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);

	   setHasOptionsMenu(true);

		// Each value is read only if its key exists, matching buildArgs, which omits null inputs.
		Bundle args = getArguments();

		if (args != null)
		{

			if (args.containsKey(EXTRA_FILTER))
			{
				mFilter = args.getString(EXTRA_FILTER);
			}

			if (args.containsKey(EXTRA_GEO_POINT_ROW))
			{
				mGeoPoint = (GeoPoint) args.getSerializable(EXTRA_GEO_POINT_ROW);
			}

			if (args.containsKey(EXTRA_ATM_IDS))
			{
				mAtmIds = args.getLongArray(EXTRA_ATM_IDS);
			}

			if (args.containsKey(EXTRA_OFFICE_IDS))
			{
				mOfficeIds = args.getLongArray(EXTRA_OFFICE_IDS);
			}

		}

	}

	@Override
	public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateActionBarOptionsMenu(menu, inflater);

		// Only the active fragment inflates the map menu and tints each inflated icon with the
		// configured menu color. Otherwise any existing map menu item is hidden.
		if (isActiveFragment())
		{
			inflater.inflate(R.menu.legal_menu_geo_points_map, menu);
			for(int i = 0; i < menu.size(); i++)
			{
				MenuItem item = menu.getItem(i);
				Drawable drawable = item.getIcon();
				DrawableUtils.changeDrawableColor(getResources(), drawable,
					RaltenorMaps.Options.menuIconColor);
			}
		}
		else
		{
			MenuItem item = menu.findItem(R.id.menu_geoPointMap);
			if (item != null)
				item.setVisible(false);
		}
	}

	@Nullable
        	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
		View v = inflater.inflate(R.layout.raltenor_maps_fragment_geo_point_map_container, container, false);
        zoomInButton = (Button)v.findViewById(R.id.bt_geoPointZoomIn);
		zoomOutButton = (Button)v.findViewById(R.id.bt_geoPointZoomOut);
		findMeButton = (Button)v.findViewById(R.id.bt_geoPointFindMe);
		return v;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_geoPointMap)
		{

            // True is returned even when the delegate lacks the behavior, so the click is consumed
            // without switching to the list.
            if (mDelegate instanceof GeoPointsMapFragment.GeoPointsMapFragmentBehavior)
				((GeoPointsMapFragment.GeoPointsMapFragmentBehavior)mDelegate).showList();

            return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// A new map fragment is built each time the view is created, from the values read in
		// onCreate. The delegate is attached before the transaction commits.
		setContentFragment(GeoPointsMapFragment.newInstance(mFilter, mGeoPoint, mAtmIds, mOfficeIds));

		getContentFragment().setDelegate(getDelegate());

		ft.replace(R.id.fl_mapFragmentContent, getContentFragment());

		ft.commit();

		// Without fine location permission the find-me button is made INVISIBLE, so it keeps its
		// space, and it gets no click listener.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// this means we lack the permission
			findMeButton.setVisibility(View.INVISIBLE);
		} else {
			findMeButton.setVisibility(View.VISIBLE);
			// The map arrives asynchronously. If the map or its current location is null, the
			// click does nothing. Otherwise the camera pans to that location at the current zoom.
			findMeButton.setOnClickListener(v -> {
				if (getContentFragment() != null)
					getContentFragment().getExtendedMapAsync(googleMap -> {
						if (googleMap != null) {
							Location loc = googleMap.getMyLocation();
							if (loc != null)
								googleMap.animateCamera(CameraUpdateFactory
									.newLatLng(new LatLng(loc.getLatitude(), loc.getLongitude())));
						}
					});
			});
		}

		zoomInButton.setOnTouchListener(new ZoomTouchListener(true));

		zoomOutButton.setOnTouchListener(new ZoomTouchListener(false));
	}

	public void setDelegate(GeoPointsMapFragment.GeoPointsMapFragmentDelegate mDelegate) {
		this.mDelegate = mDelegate;
	}

	/**
	 * Dragging on the button zooms the map; a short tap zooms in or out by one step.
	 */
	public class ZoomTouchListener implements View.OnTouchListener {

		/**
		 * Pixels of vertical drag per zoom level. For example, dragging up 250 px from the press
		 * point adds 2.5 to the zoom recorded at ACTION_DOWN.
		 */
		public static final float DP_TO_MIN_ZOOM = 100;
		/**
		 * min difference between move till release then its zoom click event
		 */
		public static final float MIN_ZOOM_DIF_TO_ACTION = 10;

		/**
		 * The press position and camera zoom are captured at ACTION_DOWN, and later MOVE and UP
		 * events measure against them.
		 */
		public float startY = 0f;
		public float startZoom = 0f;

		public boolean zoomIn;

		public ZoomTouchListener(boolean zoomIn) {
			this.zoomIn = zoomIn;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event != null && getContentFragment() != null)
				getContentFragment().getExtendedMapAsync(googleMap -> {
					if (googleMap != null && googleMap.getCameraPosition() != null) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							startY = event.getY();

							startZoom = googleMap.getCameraPosition().zoom;
						}

						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							// With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so
							// pxY is the raw drag in pixels. It is positive when the finger moves
							// up, which raises the zoom.
							float pxY = TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_PX, startY - event.getY(), getResources().getDisplayMetrics());
							googleMap
								.moveCamera(CameraUpdateFactory.zoomTo(startZoom + pxY / DP_TO_MIN_ZOOM));
						}

						if (event.getAction() == MotionEvent.ACTION_UP) {

							// On release, a total drag under 10 px counts as a tap. A 4 px move
							// gives one animated zoom step in this button's direction; after a 40
							// px drag, the zoom set by the MOVE events stays.
							float pxY = TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_PX, Math.abs(startY - event.getY()), getResources().getDisplayMetrics());

							if (pxY < MIN_ZOOM_DIF_TO_ACTION)
							{
								if (zoomIn)
									googleMap.animateCamera(CameraUpdateFactory.zoomIn());
								else
									googleMap.animateCamera(CameraUpdateFactory.zoomOut());
							}

						}

						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							startY = event.getY();

							startZoom = googleMap.getCameraPosition().zoom;
						}
					}
				});

			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;
		}
	}
}
