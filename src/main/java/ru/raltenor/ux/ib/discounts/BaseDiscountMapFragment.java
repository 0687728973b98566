package ru.raltenor.ux.ib.discounts;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.LinkedList;

import ru.raltenor.R;
import ru.raltenor.ui.MapWrapperLayout;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentActivity;
import ru.raltenor.ux.geopoints.BitmapDescriptorHelper;

/**
 * Map fragment that wires the map into a MapWrapperLayout and can run one cancellable background
 * action at a time.
 */
public class BaseDiscountMapFragment extends SupportMapFragment implements OnMapReadyCallback {
    private MapWrapperLayout mapWrapper;
    private BitmapDescriptorHelper bmpHelper;
    private LinkedList<Boolean> menuStates = new LinkedList<Boolean>(); // to save menu state
    private static int errorDialogRequestCode = 9000;
    private StoppableRunnable currentAction;
    private Handler handler = new Handler();

    /**
     * Returns true only on SUCCESS; a user-resolvable error also shows the Play Services error
     * dialog but still returns false.
     */
    protected static boolean checkGooglePlayServicesAvailable(Activity activity) {
	GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
	int result = googleAPI.isGooglePlayServicesAvailable(activity);
	if (result == ConnectionResult.SUCCESS) {
	    return true;
	}
	if (googleAPI.isUserResolvableError(result)) {
	    googleAPI.getErrorDialog(activity, result, errorDialogRequestCode).show();
	}
	return false;
    }

    public BitmapDescriptorHelper getBmpHelper() {
	if (bmpHelper == null) {
	    bmpHelper = new BitmapDescriptorHelper(getActivity());
	}
	return bmpHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View view = super.onCreateView(inflater, container, savedInstanceState);
	// Looked up in the activity rather than in the fragment view, so the wrapper must be in the
	// host layout.
	mapWrapper = (MapWrapperLayout) getActivity().findViewById(R.id.mapWrapperLayout);
	if (mapWrapper != null) {
	    // The map is requested only when the wrapper exists, which lets onMapReady use it without
	    // a null check.
	    this.getExtendedMapAsync(this);
	}
	return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
	/*
	 * Only requested when the activity has a mapWrapper, so it is not null here
	 */
	mapWrapper.init(googleMap, getBmpHelper().getPinHeight() + getBmpHelper().getYOffset());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
	if (!BaseFragment.isTablet(getActivity())) {
	    MenuItem item = menu.findItem(R.id.menu_list);
	    if (item != null) {
		item.setVisible(true);
	    }
	    item = menu.findItem(R.id.menu_map);
	    if (item != null) {
		item.setVisible(false);
	    }
	    item = menu.findItem(R.id.menu_search);
	    if (item != null) {
		item.setVisible(false);
	    }
	    // Phones only; the list toggle is shown while map and search are hidden, and menuStates is
	    // handed on for saving menu state.
	    BaseFragment.onPrepareOptionsMenuActionBar(menu, (BaseFragmentActivity) getActivity(),
		    menuStates);
	}
    }

    /**
     * @return the layout wrapper of map fragment
     */
    public MapWrapperLayout getMapWrapperLayout() {
	return mapWrapper;
    }

    /**
     * Each call starts a new thread; a previous action is not stopped, only replaced as the
     * current one.
     */
    public void runStoppableAction(StoppableRunnable stoppableRunnable) {
	currentAction = stoppableRunnable;
	new Thread(stoppableRunnable).start();
    }

    public boolean hasStoppableAction() {
	return currentAction != null;
    }

    /**
     * Marks the action stopped; one that has not yet begun will skip action(), but a running one
     * is not interrupted.
     */
    public void stopAction() {
	if (hasStoppableAction()) {
	    currentAction.markFinished();
	}
	currentAction = null;
    }

    public abstract class StoppableRunnable implements Runnable {
	private boolean stopped = false;

	@Override
	public final void run() {
	    // markFinished runs after action() and clears currentAction, even if a newer action has
	    // since been set.
	    if (!isStopped()) {
		action();
		markFinished();
	    }
	}

	public abstract void action();

	public final boolean isStopped() {
	    return stopped;
	}

	private final void markFinished() {
	    stopped = true;
	    currentAction = null;
	}
    }

    /**
     * Posts to the Handler created when the fragment was constructed, which is the main thread
     * when built there.
     */
    public void runOnUiThread(Runnable runnable) {
	getHandler().post(runnable);
    }

    public Handler getHandler() {
	return handler;
    }
}
