/*
 * Hosts the geo points list in a child fragment and wires it to the text filter, the item details
 * dialog and the ATM, office and cash-in menu toggles. The list fragment is either built from the
 * arguments written by newInstance or reused if the child container already holds one. Menu
 * choices change the GeoPointOptions, which are then saved to preferences and handed to the list.
 * The menu is then invalidated, so the check marks are re-read from those options.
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

import ru.raltenor.R;
import ru.raltenor.io.resp.GeoPointRow;
import ru.raltenor.ui.BroadcastTextWatcher;
import ru.raltenor.utils.GeoPointOptions;
import ru.raltenor.utils.ParserUtils;
import ru.raltenor.utils.PrefsOptions;
import ru.raltenor.ux.base.BaseFragment;

public class GLSupportContainerFragment extends BaseMapContainerFragment {
	private static final String TAG = GLSupportContainerFragment.class.getSimpleName();

	/**
	 * Created lazily and cached, so repeated item clicks reuse one delegate.
	 */
	private GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate  dialogDelegate;
	private GeoPointsListFragment.GeoPointsListFragmentDelegate listDelegate;
	private BroadcastTextWatcher      textWatcher;

	/**
	 * Kept so that changed options can be pushed to the list; it is null until onViewCreated finds
	 * or creates it.
	 */
	private GeoPointsListFragment listFragment;

	public static Fragment newInstance() {
		// All-null arguments give a list with no filter, single row or id constraints.
		return newInstance(null, null, null, null);
	}

	public static Fragment newInstance(String filter
									   , GeoPointRow geoPointRow
									   , long atmIds[]
									   , long officeIds[]
	) {

		Fragment fragment = new GLSupportContainerFragment();
		// The parameters travel in the fragment arguments, which Android keeps when the fragment
		// is recreated.
		final Bundle arguments = GeoPointsParams.writeToBundle(new Bundle(), filter, geoPointRow, atmIds, officeIds);
		fragment.setArguments(arguments);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this fragment for options menu callbacks.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gl_support, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		attachTextWatcher();
		// An existing child in the container, as after recreation, is reused and only needs the
		// delegate set again. Otherwise a fresh list is added.
		if (!isRefreshButtonVisible()) {
			startLocationUpdate();
		} else {
			listFragment = (GeoPointsListFragment) getChildFragmentManager().findFragmentById(R.id.fl_mainContent);
			listFragment.setDelegate(getListDelegate());
		}
		view.requestFocus();
	}

	private void startLocationUpdate() {
		final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		listFragment = GeoPointsListFragment.newInstance(getFilter(), getGeoPointRow(), getAtmIds(), getOfficeIds());
		listFragment.setDelegate(getListDelegate());
		// replace rather than add, so at most one list sits in the container.
		transaction.replace(R.id.fl_mainContent, listFragment);
		transaction.commit();
	}

	private boolean isRefreshButtonVisible() {
		return getChildFragmentManager().findFragmentById(R.id.fl_mainContent) != null;
	}

	private EditText getTextFilter() {
		// Returns null before the view exists or after it is gone, which is why callers check it.
		return getView() == null ? null : (EditText) getView().findViewById(R.id.cet_textFilter);
	}


	@Override
	public void onDestroyView() {
		// Runs before super so that getView still returns the view and the watcher can be removed.
		detachTextWatcher();
		super.onDestroyView();
	}


	/**
	 * Attach text changed for list broadcast
	 */
	private void attachTextWatcher() {
		// The guard keeps a single watcher attached even if this is called again.
		if (textWatcher == null && getTextFilter() != null) {
			textWatcher = new BroadcastTextWatcher(getActivity());
			getTextFilter().addTextChangedListener(textWatcher);
		}
	}


	/**
	 * Remove attached watcher
	 */
	private void detachTextWatcher() {
		if (getTextFilter() != null && textWatcher != null) {
			getTextFilter().removeTextChangedListener(textWatcher);
			textWatcher = null;
		}
	}


	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	//              LIST DELEGATE <---> BEHAVIOR
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private GeoPointsListFragment.GeoPointsListFragmentDelegate getListDelegate() {
		if (listDelegate == null) {
			listDelegate = new GeoPointsListFragment.GeoPointsListFragmentBehavior() {

				@Override
				public void onGeoPointItemClick(Context context, Cursor cursor, View view) {
					// Maps the clicked cursor row into a GeoPointRow and opens the details dialog
					// with it.
					final GeoPointRow geoPointRow = ParserUtils.mapCursor(cursor, GeoPointRow.class);
					final GeoPointDetailsParams params = new GeoPointDetailsParams();
					params.geoPointRow = geoPointRow;
					GeoPointDetailsDialogFragment.show(getActivity(), params, getDialogDelegate());
				}
			};
		}
		return listDelegate;
	}


	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	//                   D I A L O G   D E L E G A T E
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate getDialogDelegate() {
		if (dialogDelegate != null) return dialogDelegate;
		dialogDelegate = new GeoPointDetailsDialogFragment.OnGeoPointDialogDelegate() {
			@Override
			public void onShowMap(BaseFragment current, GeoPointRow geoPointRow) {
			}

			@Override
			public void onShowImages(Activity activity, long officeId, String[] images, String label) {
				// Images are shown through this container's child fragment manager.
				OfficeImagesDialogFragment.show(getChildFragmentManager(), officeId, images, label);
			}
		};
		return dialogDelegate;
	}


	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	//              action bar menu
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	@Override
	public void onCreateActionBarOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_atm_office, menu);
		super.onCreateActionBarOptionsMenu(menu, inflater);
	}

	@Override
	public void onPostPrepareOptionsMenu(Menu menu) {
		super.onPostPrepareOptionsMenu(menu);
		final GeoPointOptions geoPointOptions = getGeoPointOptions();
		// Syncs each toggle's check mark with the current options; missing items are skipped.
		if (geoPointOptions != null) {
			MenuItem menuItem = menu.findItem(R.id.menu_atm_office_atm);

			if (menuItem != null)
				menuItem.setChecked(geoPointOptions.atms);

			menuItem = menu.findItem(R.id.menu_atm_office_office);

			if (menuItem != null)
				menuItem.setChecked(geoPointOptions.offices);

			menuItem = menu.findItem(R.id.menu_atm_office_cashin);

			if (menuItem != null)
				menuItem.setChecked(geoPointOptions.atmsWithCachIn);
		}

		// On the dashboard the exit item is hidden.
		if (isDashboard()) {
			MenuItem menuItem = menu.findItem(R.id.menu_exit);

			if (menuItem != null) {
				menuItem.setVisible(false);
			}
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final GeoPointOptions geoPointOptions = getGeoPointOptions();

		boolean isHandled = true;
		switch (item.getItemId()) {
			case R.id.menu_atm_office_atm:
				// The new value is the inverse of the item's displayed check state, so tapping a
				// checked item turns the option off.
				geoPointOptions.atms = !item.isChecked();
				updateGeoPointOptions();
				break;
			case R.id.menu_atm_office_cashin:
				geoPointOptions.atmsWithCachIn = !item.isChecked();
				updateGeoPointOptions();
				break;
			case R.id.menu_atm_office_office:
				geoPointOptions.offices = !item.isChecked();
				updateGeoPointOptions();
				break;
			case R.id.menu_atm_office_refresh:
				// Refresh only asks the updater to reload, passing true; the options stay as they
				// are.
				getGeoPointsUpdater().refresh(true);
				break;
			default:
				// Unhandled ids go to the superclass, and its result is returned.
				isHandled = super.onOptionsItemSelected(item);
				break;
		}

		return isHandled;
	}

	protected void updateGeoPointOptions() {
		final GeoPointOptions geoPointOptions = getGeoPointOptions();
		//save options to shared preferences
		PrefsOptions.writeGeoPointOptionsAsync(getActivity(), geoPointOptions);
		//restart live loader
		if (listFragment != null) {
			// Skipped when no list exists yet; the options are still saved above.
			listFragment.setGeoPointOptions(getGeoPointOptions());
		}

		onUpdateGeoPointOptions();
	}

	@Override
	protected void onUpdateGeoPointOptions() {
		// Rebuilds the menu so that onPostPrepareOptionsMenu re-applies the check marks from the
		// changed options.
		getActivity().supportInvalidateOptionsMenu();
	}
}
