/*
 * Shows the detail card of one geo point as a dialog that hosts either an ATM or an office detail
 * fragment, chosen from GeoPointDetailsParams. Callers use show, which builds the instance with
 * the params stored in its arguments, removes any dialog already registered under TAG and attaches
 * the delegate. onCreate restores the params, and onViewCreated then picks and commits the child
 * fragment, handing it a ResultReceiver through which the child can close the dialog. The office
 * actions (show on map, show images) dismiss this dialog first and then pass the call to the
 * delegate.
 */
package ru.raltenor.maps.ux.geopoints.detail;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.base.fragment.BaseFragment;
import ru.raltenor.base.fragment.BaseParams;
import ru.raltenor.maps.R;
import ru.raltenor.maps.services.responses.geopoints.GeoPoint;

public class GeoPointDetailsDialogFragment extends DialogFragment {
    /**
     * Fragment tag used both to show the dialog and to find an earlier copy to remove.
     */
    public static final String TAG = GeoPointDetailsDialogFragment.class.getSimpleName();

    public static final String EXTRA_PARAMS = "extra_params";

    /**
     * Result code a child sends through params.resultReceiver to make this dialog dismiss itself;
     * any other code is ignored.
     */
    public static final int RESULT_RECEIVER_CLOSE = 10;

    private GeoPointDetailsParams params;
    /**
     * Set only in showDialog and not kept in the arguments, so an instance rebuilt by the
     * framework has it null; the null checks in the office callbacks cover that case.
     */
    private OnGeoPointDialogDelegate delegate;

    public GeoPointDetailsDialogFragment() {
    }

    private static void showDialog(FragmentActivity activity, GeoPointDetailsDialogFragment dialog, OnGeoPointDialogDelegate delegate) {
        FragmentManager fm = activity.getSupportFragmentManager();
        GeoPointDetailsDialogFragment fragment = (GeoPointDetailsDialogFragment)fm.findFragmentByTag(TAG);

        // Removing an earlier dialog with the same tag leaves a single copy on screen when show is
        // called twice.
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commit();
        }

        dialog.delegate = delegate;
        dialog.show(fm, GeoPointDetailsDialogFragment.TAG);
    }

    public static GeoPointDetailsDialogFragment newInstance(GeoPointDetailsParams params) {
        GeoPointDetailsDialogFragment fragment = new GeoPointDetailsDialogFragment();
        Bundle args = new Bundle();
        // The params travel as a nested bundle under EXTRA_PARAMS, so onCreate can rebuild them
        // after recreation.
        args.putBundle(EXTRA_PARAMS, params.toBundle());
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(FragmentActivity activity, GeoPointDetailsParams params, OnGeoPointDialogDelegate delegate) {
        GeoPointDetailsDialogFragment dialog = newInstance(params);
        showDialog(activity, dialog, delegate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        Bundle bundle = args.getBundle(EXTRA_PARAMS);
        params = BaseParams.fromBundle(bundle, GeoPointDetailsParams.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Tapping outside the dialog closes it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.raltenor_maps_fragment_dialog_placeholder, container);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showContent();
    }

    private void showContent() {
        // The receiver runs onReceiveResult through a Handler bound to the thread that creates it,
        // here the one calling onViewCreated. It must be stored in params before the child is
        // built so that the child receives it.
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == RESULT_RECEIVER_CLOSE) {
                    dismiss();
                }
            }
        };
        params.resultReceiver = receiver;

        Fragment fragment;
        // ATM is tested first, so params that pass both isAtm and isOffice open the ATM view;
        // params that pass neither throw.
        if (params.isAtm()) {
            fragment = AtmDetailsFragment.newInstance(params);
        } else if (params.isOffice()) {
            fragment = OfficeDetailsFragment.newInstance(params);
            // Only the office fragment gets a behavior, so the delegate is never reached from the
            // ATM view.
            setupOfficeDelegate((OfficeDetailsFragment)fragment);
        } else {
            throw new RuntimeException("Unknown geo point type: " + params.geoPoint.geoPointType);
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace keeps a single child in fl_placeholder when the view is created again.
        ft.replace(R.id.fl_placeholder, fragment);
        ft.commit();
    }

    private void setupOfficeDelegate(OfficeDetailsFragment fragment) {
        fragment.setDelegate(new OfficeDetailsFragment.OfficeDetailsFragmentBehavior() {
            @Override
            public void onShowMap(BaseFragment f, GeoPoint geoPoint) {
                dismiss();
                if (delegate != null) {
                    delegate.onShowMap(f, geoPoint);
                }
            }

            @Override
            public void onShowImages(Activity activity, long officeId, String[] officeImages, String title) {
                // The dialog is dismissed before the delegate is called.
                dismiss();
                if (delegate != null) {
                    // The point label wins whenever geoPoint is set; otherwise a non-empty title
                    // argument is used, else an empty string. For example, geoPoint null and title
                    // "Main" give "Main".
                    String officeTitle = "";
                    if (params.geoPoint != null) {
                        officeTitle = params.geoPoint.label;
                    } else if (!TextUtils.isEmpty(title)) {
                        officeTitle = title;
                    }
                    delegate.onShowImages(activity, officeId, officeImages, officeTitle);
                }
            }
        });
    }

    /**
     * Receives the office actions after this dialog has already dismissed itself.
     */
    public interface OnGeoPointDialogDelegate {
        void onShowMap(BaseFragment fragment, GeoPoint geoPoint);
        void onShowImages(Activity activity, long officeId, String[] officeImages, String title);
    }
}
