/*
 * Shows the point-type filter screen, with checkboxes for offices, ATMs, cash-in ATMs and
 * open-now, a back button and a server update button. Views are bound in onCreateView, and then
 * the stored GeoPointOptions are read asynchronously. The load callback stores them in options and
 * hops to the UI thread to set the boxes and attach their change listeners. After that, each box
 * change writes the whole shared options object back. The update button reads the last server
 * update time and then starts a remote geo-points request. The running, finished and error
 * callbacks of that request toggle the progress bar and button state, and success starts an order
 * update from the current or fallback location.
 */
package ru.raltenor.ux.geopoints;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.raltenor.R;
import ru.raltenor.service.GeoPointOrderUpdateService;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.GeoPointOptions;
import ru.raltenor.utils.PrefsExchanger;
import ru.raltenor.utils.PrefsOptions;
import ru.raltenor.utils.PrefsSync;
import ru.raltenor.utils.location.LocationUtils;
import ru.raltenor.ux.base.BaseLocationFragment;
import ru.raltenor.ux.base.RefreshAnimation;

public class GeoPointsOptionsFragment extends BaseLocationFragment {

    private static final String TAG = GeoPointsOptionsFragment.class.getSimpleName();

    /**
     * Request tag passed to RemoteRequest and matched in the onRemote callbacks; any other tag
     * makes those callbacks throw UnsupportedOperationException.
     */
    private static final int TAG_GET_GEO_POINTS = 1;

    private CheckBox officesCheckBox;
    private CheckBox atmCheckBox;
    private CheckBox atmCashInCheckBox;
    private CheckBox openNowCheckBox;

    private Button okButton;
    private Button updateButton;
    private LinearLayout officesLabel;
    private LinearLayout atmLabel;
    private LinearLayout atmCashInLabel;
    private LinearLayout openNowLabel;

    /**
     * Assigned only by OptionsLoadCallback; the check listeners that mutate it are attached only
     * in bindCheckBoxes, after it has been set.
     */
    private GeoPointOptions options;
    private View rootView;


    /**
     * An empty arguments bundle is attached, so getArguments() is non-null for this fragment.
     */
    public static GeoPointsOptionsFragment newInstance() {
        GeoPointsOptionsFragment fragment = new GeoPointsOptionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests location listening from the base fragment; resolveLocation prefers a current
        // location from its location helper.
        setHasListenLocation(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_geopoint_options, container, false);

        // Must run before the listeners below are set, since they dereference the bound fields.
        bindViews(rootView);

        // set button handler
        okButton.setOnClickListener(new BackClickListener());
        updateButton.setOnClickListener(new UpdateClickListener());
        // Tapping a label row acts like tapping its checkbox.
        officesLabel.setOnClickListener(new OfficesLabelClickListener());
        atmLabel.setOnClickListener(new AtmLabelClickListener());
        atmCashInLabel.setOnClickListener(new AtmCashInLabelClickListener());
        openNowLabel.setOnClickListener(new OpenNowLabelClickListener());

        // Until this read completes the checkboxes keep their layout state and have no change
        // listeners; the result may arrive off the UI thread.
        PrefsOptions.readGeoPointOptionsAsync(getActivity(), new OptionsLoadCallback());

        return rootView;
    }

    private void bindViews(View rootView) {
        officesCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_offices);
        atmCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_atm);
        atmCashInCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_atm_cashin);
        openNowCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_open_now);

        okButton = (Button) rootView.findViewById(R.id.button_ok);
        updateButton = (Button) rootView.findViewById(R.id.button_update);

        officesLabel = (LinearLayout) rootView.findViewById(R.id.ll_labelOffice);
        atmLabel = (LinearLayout) rootView.findViewById(R.id.ll_labelAtm);
        atmCashInLabel = (LinearLayout) rootView.findViewById(R.id.ll_labelAtmCashin);
        openNowLabel = (LinearLayout) rootView.findViewById(R.id.ll_labelOpenNow);
    }

    /**
     * Each box's state is set before its listener is attached, so loading the options does not
     * write them back to preferences. Open now shows checked only when both atmsIsOpen and
     * officesIsOpen are true: atms open true with offices open false gives unchecked, and toggling
     * it then sets both flags to the same value.
     */
    private void bindCheckBoxes() {
        officesCheckBox.setChecked(options.offices);
        officesCheckBox.setOnCheckedChangeListener(new OfficesCheckListener());

        atmCheckBox.setChecked(options.atms);
        atmCheckBox.setOnCheckedChangeListener(new AtmCheckListener());

        atmCashInCheckBox.setChecked(options.atmsWithCachIn);
        atmCashInCheckBox.setOnCheckedChangeListener(new AtmCashInCheckListener());

        openNowCheckBox.setChecked(options.atmsIsOpen && options.officesIsOpen);
        openNowCheckBox.setOnCheckedChangeListener(new OpenNowCheckListener());
    }

    /**
     * Request started: shows the progress bar and disables the update button with an updating
     * label, so another request cannot be started from it.
     */
    @Override
    public void onRemoteRunning(int tagId, Bundle resultData) {
        switch (tagId) {
            case TAG_GET_GEO_POINTS:
                startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                TextView textView = (TextView) rootView.findViewById(R.id.button_update);
                textView.setText(R.string.obnovlenie_ofisov_i_bankomatov);
                textView.setEnabled(false);
                return;

            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
    }

    /**
     * On success restores the button, then starts an order update with the location from
     * resolveLocation.
     */
    @Override
    public void onRemoteFinished(int tagId, Bundle resultData) {
        switch (tagId) {
            case TAG_GET_GEO_POINTS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                TextView textView = (TextView) rootView.findViewById(R.id.button_update);
                textView.setText(R.string.obnovit);
                textView.setEnabled(true);

                GeoPointOrderUpdateService.startUpdateLocation(getActivity(), resolveLocation(), true);
                return;

            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
    }

    /**
     * Falls back to the main office location when there is no location helper or it has no current
     * location, so this returns null only if getMainOfficeLocation does.
     */
    private Location resolveLocation() {
        Location location = null;
        if (getLocationHelper() != null)
            location = getLocationHelper().getCurrentLocation();
        if (location == null)
            location = LocationUtils.getMainOfficeLocation();
        return location;
    }

    /**
     * On error restores the button and stops the progress bar, but starts no order update.
     */
    @Override
    public void onRemoteError(int tagId, Bundle resultData) {
        switch (tagId) {
            case TAG_GET_GEO_POINTS:
                stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
                TextView textView = (TextView) rootView.findViewById(R.id.button_update);
                textView.setText(R.string.obnovit);
                textView.setEnabled(true);
                return;

            default:
                throw new UnsupportedOperationException("no such loader with id=" + tagId);
        }
    }

    /**
     * Leaves the screen through the activity's back handling; options are already persisted on
     * each change.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Two-step update: the click reads the stored server update time asynchronously, and
     * backgroundResult sends it with the geo-points request.
     */
    class UpdateClickListener implements View.OnClickListener, PrefsExchanger.ExchangerCallback<String> {
        @Override
        public void onClick(View v) {
            String updateTimeKey = "geo_points_server_update_time";
            PrefsSync.getExchanger().readStringAsync(getActivity(), updateTimeKey, UpdateClickListener.this);
        }

        @Override
        public void backgroundResult(String updateTime) {
            // The read completes later, so the activity may be gone or finishing by then; the
            // request is skipped in that case.
            if (getActivity() == null || getActivity().isFinishing())
                return;
            RemoteRequest.startGetGeoPoints(getActivity(), getMessageBox(), TAG_GET_GEO_POINTS, updateTime);
        }
    }

    /**
     * Label listeners forward taps through performClick, so the checkbox toggles and its change
     * listener fires once bound.
     */
    class OfficesLabelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            officesCheckBox.performClick();
        }
    }

    class AtmLabelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            atmCheckBox.performClick();
        }
    }

    class AtmCashInLabelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            atmCashInCheckBox.performClick();
        }
    }

    class OpenNowLabelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            openNowCheckBox.performClick();
        }
    }

    /**
     * Each check listener updates one flag in the shared options and persists the whole object
     * asynchronously.
     */
    class OfficesCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            options.offices = isChecked;
            PrefsOptions.writeGeoPointOptionsAsync(getActivity(), options);

        }
    }

    class AtmCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            options.atms = isChecked;
            PrefsOptions.writeGeoPointOptionsAsync(getActivity(), options);
        }
    }

    class AtmCashInCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            options.atmsWithCachIn = isChecked;
            PrefsOptions.writeGeoPointOptionsAsync(getActivity(), options);
        }
    }

    /**
     * One box drives both open-now flags, keeping them equal.
     */
    class OpenNowCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            options.atmsIsOpen = isChecked;
            options.officesIsOpen = isChecked;
            PrefsOptions.writeGeoPointOptionsAsync(getActivity(), options);
        }
    }

    /**
     * Receives the loaded options off the UI thread and reposts itself to run there, because
     * bindCheckBoxes touches views.
     */
    class OptionsLoadCallback implements Runnable, PrefsExchanger.ExchangerCallback<GeoPointOptions> {
        @Override
        public void backgroundResult(GeoPointOptions result) {
            options = result;
            // With no activity the options are kept, but the boxes are never bound and get no
            // listeners.
            if (getActivity() != null)
                getActivity().runOnUiThread(this);
        }

        @Override
        public void run() {
            // Skips binding if the fragment was removed between the post and its execution.
            if (isAdded())
                bindCheckBoxes();
        }
    }
}
