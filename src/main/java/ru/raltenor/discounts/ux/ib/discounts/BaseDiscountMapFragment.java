package ru.raltenor.discounts.ux.ib.discounts;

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

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ui.MapWrapperLayout;
import ru.raltenor.discounts.ui.widget.CompatibilityBridgeShort;
import ru.raltenor.discounts.ux.base.BaseFragment;
import ru.raltenor.discounts.ux.base.BaseFragmentOptionsMenu;
import ru.raltenor.ux.geopoints.BitmapDescriptorHelper;

/**
 * Map fragment of the discounts screens: wires the map into the host's MapWrapperLayout (touchable
 * info windows) and runs one cancellable background action at a time.
 */
public class BaseDiscountMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    public static final int ERROR_DIALOG_REQUEST_CODE = 9000;

    public MapWrapperLayout mapWrapper;
    public BitmapDescriptorHelper bmpHelper;
    public LinkedList<Boolean> menuStates = new LinkedList<Boolean>();
    public StoppableRunnable currentAction;
    public Handler handler = new Handler();

    /**
     * Returns true only on SUCCESS; a user-resolvable error also shows the Play Services error
     * dialog.
     */
    public static boolean checkGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS) {
            return true;
        }
        if (googleAPI.isUserResolvableError(result)) {
            googleAPI.getErrorDialog(activity, result, ERROR_DIALOG_REQUEST_CODE).show();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The wrapper is part of the host layout, not of the fragment view; the map itself is
        // requested by the subclass.
        View wrapper = getActivity().findViewById(R.id.mapWrapperLayout);
        mapWrapper = wrapper instanceof MapWrapperLayout ? (MapWrapperLayout) wrapper : null;
        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (mapWrapper != null) {
            mapWrapper.init(googleMap, getBmpHelper().getPinHeight() + getBmpHelper().getYOffset());
        }
    }

    /**
     * On phones the list toggle is shown while the map and search items are hidden.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (!BaseFragment.isTablet(getActivity())) {
            setItemVisible(menu, R.id.menu_list, true);
            setItemVisible(menu, R.id.menu_map, false);
            setItemVisible(menu, R.id.menu_search, false);
            if (getActivity() instanceof CompatibilityBridgeShort) {
                BaseFragmentOptionsMenu.onPrepareOptionsMenuActionBar(menu,
                        (CompatibilityBridgeShort) getActivity(), menuStates);
            }
        }
    }

    public static void setItemVisible(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * @return the layout wrapper of the map, null when the host layout has none
     */
    public MapWrapperLayout getMapWrapperLayout() {
        return mapWrapper;
    }

    /**
     * Runs the action on a new thread; a previous action is not stopped, only replaced as the
     * current one.
     */
    public void runStoppableAction(StoppableRunnable stoppableRunnable) {
        currentAction = stoppableRunnable;
        new Thread(stoppableRunnable).start();
    }

    /**
     * Marks the current action stopped; a running one checks {@link StoppableRunnable#isStopped()}.
     */
    public void stopAction() {
        if (currentAction != null) {
            currentAction.markFinished();
        }
        currentAction = null;
    }

    public abstract class StoppableRunnable implements Runnable {
        public volatile boolean stopped = false;

        @Override
        public final void run() {
            if (!isStopped()) {
                action();
                markFinished();
            }
        }

        public abstract void action();

        public final boolean isStopped() {
            return stopped;
        }

        public final void markFinished() {
            stopped = true;
            if (currentAction == this) {
                currentAction = null;
            }
        }
    }

    /**
     * Posts to the handler created with the fragment (the main thread).
     */
    public void runOnUiThread(Runnable runnable) {
        getHandler().post(runnable);
    }

    public Handler getHandler() {
        return handler;
    }
}
