/*
 * Shows geo points as a list next to a map, wiring the two child fragments together through
 * delegates owned by this fragment. A list click either shows the details dialog at once or, on
 * tablets, first shows the point's balloon on the map and opens the dialog on a second click of
 * the same row. A map point click opens the details dialog. A cluster click replaces this fragment
 * with a new container limited to that cluster's ATM and office ids. The options menu toggles
 * filter flags, saves them, pushes them to both children and re-prepares itself, with its filter
 * items disabled while the map reports a load in progress.
 */
package ru.raltenor.ux.geopoints;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.GeoPointRow;
import ru.raltenor.ui.BroadcastTextWatcher;
import ru.raltenor.utils.project.ArrayUtils;
import ru.raltenor.utils.GeoPointOptions;
import ru.raltenor.utils.Logger;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.PrefsOptions;
import ru.raltenor.ux.base.BaseFragment;

public class MapContainerFragment extends BaseMapContainerFragment {
	private static final String TAG = MapContainerFragment.class.getSimpleName();

	/**
	 * Set when the children are created or found again after recreation; the delegates and
	 * updateGeoPointOptions use them and skip calls while they are null.
	 */
	private GeoPointsListFragment listFragment;
	private GeoPointsMapFragment mapFragment;
	/**
	 * Delegates are created lazily once and then reused, so restored children get the same
	 * instances that new ones would.
	 */
	private GeoPointsListFragment.GeoPointsListFragmentDelegate listDelegate;
	private GeoPointsMapFragment.GeoPointsMapFragmentDelegate mapDelegate;
	private GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate dialogDelegate;
	/**
	 * Non-null only while attached to the filter field, which makes adding and removing it
	 * idempotent.
	 */
	private BroadcastTextWatcher textWatcher;
	/**
	 * True between the map's onLoadStart and onLoadFinish callbacks; while it is set the filter
	 * menu items are disabled.
	 */
	private boolean loading = false;

	public static Fragment newInstance() {
		// No text filter, no preselected point and no restriction by ATM or office ids.
		return newInstance(null, null, null, null);
	}

	public static Fragment newInstance(String filter, GeoPointRow geoPointRow, long[] atmIds, long[] officeIds) {
		MapContainerFragment fragment = new MapContainerFragment();

		// These four arguments are passed on to both children in addChildFragments, so the list
		// and the map start from the same set.
		Bundle data = GeoPointsParams.writeToBundle(new Bundle(), filter, geoPointRow, atmIds, officeIds);
		fragment.setArguments(data);

		return fragment;
	}

	/**
	 * Called when the fragment is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		setHasRecreateViewOnConfigurationChange(true);
	}

	private void initializeGoogleMap() {
		try {
			// Failures are only logged, so the view is still set up when the maps library cannot
			// be initialized.
			MapsInitializer.initialize(getActivity());
		} catch (Exception e) {
			Logger.e(TAG, "initializeGoogleMap", e);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_map_container, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initializeGoogleMap();

		addTextWatcher();
		focusView(view);

		// When the child fragment manager already holds both children, for example after a
		// restore, they are looked up and given this fragment's delegates instead of being added a
		// second time.
		if(!hasChildFragments())
			addChildFragments();
		else {
			listFragment = (GeoPointsListFragment) getChildFragmentManager().findFragmentById(R.id.fl_leftContent);
			listFragment.setDelegate(getListDelegate());
			mapFragment = (GeoPointsMapFragment) getChildFragmentManager().findFragmentById(R.id.fl_mainContent);
			mapFragment.setDelegate(getMapDelegate());
		}
	}

	private EditText getTextFilterView() {
		// Returns null before the view exists or after it is gone, so callers must check.
		return getView() == null ? null : (EditText) getView().findViewById(R.id.cet_textFilter);
	}

	@Override
	public void onDestroyView() {
		// Runs before super so that getView() still returns the view whose field holds the
		// watcher.
		removeTextWatcher();
		super.onDestroyView();
	}

	private void addTextWatcher() {
		// The null check prevents a second watcher from being attached while one is already
		// registered.
		if(textWatcher == null && getTextFilterView() != null) {
			textWatcher = new BroadcastTextWatcher(getActivity());
			getTextFilterView().addTextChangedListener(textWatcher);
		}
	}

	private void removeTextWatcher() {
		if(getTextFilterView() != null && textWatcher != null) {
			getTextFilterView().removeTextChangedListener(textWatcher);
			textWatcher = null;
		}
	}

	private void focusView(View view) {
		view.requestFocus();
	}

	private void addChildFragments() {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

		listFragment = GeoPointsListFragment.newInstance(getFilter(), getGeoPointRow(), getAtmIds(), getOfficeIds());
		listFragment.setDelegate(getListDelegate());
		transaction.replace(R.id.fl_leftContent, listFragment);

		mapFragment = GeoPointsMapFragment.newInstance(getFilter(), getGeoPointRow(), getAtmIds(), getOfficeIds());
		mapFragment.setDelegate(getMapDelegate());
		transaction.replace(R.id.fl_mainContent, mapFragment);

		// The commit runs asynchronously, so findFragmentById only sees these children once the
		// transaction has executed.
		transaction.commit();
	}

	private boolean hasChildFragments() {
		// Both containers must be filled; if only one is, addChildFragments replaces both.
		return hasFragment(R.id.fl_leftContent) && hasFragment(R.id.fl_mainContent);
	}

	private boolean hasFragment(int id) {
		return getChildFragmentManager().findFragmentById(id) != null;
	}

	private GeoPointsListFragment.GeoPointsListFragmentDelegate getListDelegate() {
		if(listDelegate == null)
			listDelegate = createListBehavior();
		return listDelegate;
	}

	private GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate getDialogDelegate() {
		if(dialogDelegate == null)
			dialogDelegate = createDialogDelegate();
		return dialogDelegate;
	}

	private GeoPointsMapFragment.GeoPointsMapFragmentDelegate getMapDelegate() {
		if(mapDelegate == null)
			mapDelegate = createMapBehavior();
		return mapDelegate;
	}

	private GeoPointsListFragment.GeoPointsListFragmentBehavior createListBehavior() {
		return new GeoPointsListFragment.GeoPointsListFragmentBehavior() {

			// -1 means no row has been clicked yet, so the first click never counts as a repeat.
			private int lastClickedPosition = -1;

			@Override
			public void onGeoPointItemClick(Context context, Cursor cursor, View view) {
				GeoPointRow geoPointRow = ParserUtils.mapCursor(cursor, GeoPointRow.class);

				GeoPointDetailsParams params = new GeoPointDetailsParams();
				params.geoPointRow = geoPointRow;

				// On tablets the click goes through the two-step handling below; on other devices
				// the details dialog opens immediately.
				if(isTablet())
					handleItemClick(cursor, view, geoPointRow, params);
				else
					showDetailsDialog(params);
			}

			/**
			 * Показ диалога деталей отделения
			 */
			private void showDetailsDialog(GeoPointDetailsParams params) {
				GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate dialogDelegate = getDialogDelegate();
				GeoPointDetailsDialogFragment.show(getActivity(), params, dialogDelegate);
			}

			/**
			 * Обработка позиции нажатия
			 */
			private void handleItemClick(Cursor cursor, View view, GeoPointRow geoPointRow, GeoPointDetailsParams params) {
				// A repeat click on the same cursor position opens the dialog; clicking a new
				// position shows the balloon and a hint toast. For example, clicking row 3 shows
				// the balloon, clicking row 3 again opens the dialog, and then clicking row 5
				// shows a balloon again.
				if(lastClickedPosition == cursor.getPosition()) {
					GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate dialogDelegate = getDialogDelegate();
					GeoPointDetailsDialogFragment.show(getActivity(), params, dialogDelegate);
				} else {
					mapFragment.showBalloon(geoPointRow.atmId, geoPointRow.officeId);

					int messageStringId = R.string.chtobi_ontkrit_opisanie_najmite_na_punkt_v_spiske_vtoroi_raz;
					Toast.makeText(getActivity(), messageStringId, Toast.LENGTH_SHORT).show();
				}

				view.setSelected(true);
				// The position is recorded after either branch, so the next click is compared with
				// this one.
				lastClickedPosition = cursor.getPosition();
			}
		};
	}

	private GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate createDialogDelegate() {
		return new GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate() {
			@Override
			public void onShowMap(BaseFragment fragment, GeoPointRow geoPointRow) {
				// The point's coordinates are stored as strings and are parsed here before the map
				// centres on them.
				mapFragment.showGeoPoint(new LatLng(//
						Double.parseDouble(geoPointRow.latitude), //
						Double.parseDouble(geoPointRow.longitude)));
			}

			@Override
			public void onShowImages(Activity activity, long officeId, String[] imagesUrl, String imagesCopyRight) {
				OfficeImagesDialogFragment.show(getChildFragmentManager(), officeId, imagesUrl, imagesCopyRight);
			}
		};
	}

	private GeoPointsMapFragment.GeoPointsMapFragmentBehavior createMapBehavior() {
		return new GeoPointsMapFragment.GeoPointsMapFragmentBehavior() {
			@Override
			public void onGeoPointClick(Context context, Long atmId, Long officeId) {
				GeoPointDetailsParams params = new GeoPointDetailsParams();
				params.atmId = atmId;
				params.officeId = officeId;

				// A point with neither id set opens no dialog.
				if(atmId != null || officeId != null) {
					GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate dialogDelegate = getDialogDelegate();
					GeoPointDetailsDialogFragment.show(getActivity(), params, dialogDelegate);
				}
			}

			@Override
			public void onGeoClusterClick(Context context, List<Long> atmIds, List<Long> officeIds) {
				long[] atmIdsArray = ArrayUtils.convertToArray(atmIds, true);
				long[] officeIdsArray = ArrayUtils.convertToArray(officeIds, true);
				// The new container has no text filter and no preselected row, only the cluster's
				// ids; its title counts the ATMs and offices together.
				Fragment fragment = newInstance(null, null, atmIdsArray, officeIdsArray);

				String title = getString(R.string.bankomaty_i_oficy_x, ArrayUtils.size(atmIds, officeIds));
				replaceHimself(fragment, title, true);
			}

			@Override
			public void onLoadStart(Activity activity) {
				super.onLoadStart(activity);
				// The flag is set before invalidating so that the re-prepared menu disables the
				// filter items.
				loading = true;
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onLoadFinish(Activity activity) {
				super.onLoadFinish(activity);
				// Clearing the flag and invalidating the menu enables the filter items again.
				loading = false;
				getActivity().supportInvalidateOptionsMenu();
			}
		};
	}

	/** Menu */

	@Override
	public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateActionBarOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_atm_office, menu);
	}

	@Override
	public void onPostPrepareOptionsMenu(Menu menu) {
		super.onPostPrepareOptionsMenu(menu);
		// Applied after super so that these states are the last ones set on the items.
		applyGeoPointOptionsToMenu(menu);
		hideExitItem(menu);
	}

	private void hideExitItem(Menu menu) {
		if(isDashboard()) {
			// Скрываем кнопку выхода на дашборде
			MenuItem exit = menu.findItem(R.id.menu_exit);
			if(exit != null)
				exit.setVisible(false);
		}
	}

	private void applyGeoPointOptionsToMenu(Menu menu) {
		GeoPointOptions geoPointOptions = getGeoPointOptions();
		if(geoPointOptions != null) {
			// Every filter item is enabled only when no load is running; "open now" is checked
			// only when both the ATM and the office open flags are true.
			setMenuItemState(menu, R.id.menu_atm_office_atm, !loading, geoPointOptions.atms);
			setMenuItemState(menu, R.id.menu_atm_office_office, !loading, geoPointOptions.offices);
			setMenuItemState(menu, R.id.menu_atm_office_cashin, !loading, geoPointOptions.atmsWithCachIn);
			setMenuItemState(menu, R.id.menu_open_now, !loading,//
					geoPointOptions.atmsIsOpen && geoPointOptions.officesIsOpen);
		}
	}

	private void setMenuItemState(Menu menu, int menuItemId, boolean enabled, boolean checked) {
		MenuItem menuItem = menu.findItem(menuItemId);
		// Items absent from the inflated menu are skipped.
		if(menuItem != null) {
			menuItem.setEnabled(enabled);
			menuItem.setChecked(checked);
		}
	}

	/** Action */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		GeoPointOptions geoPointOptions = getGeoPointOptions();

		// Each toggle stores the inverse of the item's current check mark, which the menu does not
		// flip on its own. For example, selecting a checked ATM item sets atms to false, and the
		// next menu refresh shows it unchecked.
		switch(item.getItemId()) {
			case R.id.menu_atm_office_atm:
				geoPointOptions.atms = !item.isChecked();
				updateGeoPointOptions();
				break;
			case R.id.menu_atm_office_office:
				geoPointOptions.offices = !item.isChecked();
				updateGeoPointOptions();
				break;
			case R.id.menu_atm_office_cashin:
				geoPointOptions.atmsWithCachIn = !item.isChecked();
				updateGeoPointOptions();
				break;
			case R.id.menu_open_now:
				// Both flags get the same value, matching how the "open now" check state is
				// derived from their conjunction.
				geoPointOptions.atmsIsOpen = !item.isChecked();
				geoPointOptions.officesIsOpen = !item.isChecked();
				updateGeoPointOptions();
				break;
			case R.id.menu_atm_office_refresh:
				getGeoPointsUpdater().refresh(true);
				break;
			default:
				// Unhandled items go to super, and its result is returned.
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	protected void updateGeoPointOptions() {
		GeoPointOptions geoPointOptions = getGeoPointOptions();
		// The options are saved asynchronously and the same object is handed to whichever children
		// exist; then the menu is refreshed so its check marks follow the new values.
		PrefsOptions.writeGeoPointOptionsAsync(getActivity(), geoPointOptions);
		if(listFragment != null)
			listFragment.setGeoPointOptions(getGeoPointOptions());
		if(mapFragment != null)
			mapFragment.setGeoPointOptions(getGeoPointOptions());
		onUpdateGeoPointOptions();
	}

	@Override
	protected void onUpdateGeoPointOptions() {
		getActivity().supportInvalidateOptionsMenu();
	}

}
