/*
 * Shows progress while geo points are first loaded. onCreate starts the initialization service,
 * and onStart and onStop forward the matching lifecycle events to it. Status arrives as local
 * broadcasts with action ACTION_GEO_POINT_INIT_BROADCAST, received while the view exists. A
 * message updates the info text; an error also opens a feedback dialog.
 */
package ru.raltenor.maps.ux.geopoints;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.raltenor.maps.R;
import ru.raltenor.maps.base.fragment.LegalBaseFragment;
import ru.raltenor.maps.services.GeoPointInitializationService;
import ru.raltenor.maps.ux.dialogs.DialogUtils;

public class GeoPointInitializeFragment extends LegalBaseFragment {

    public GeoPointInitializationService initializationService = new GeoPointInitializationService();
    /**
     * Final, so the instance unregistered in onDestroyView is the same one registered in
     * onCreateView.
     */
    public final InitStatusReceiver initStatusReceiver = new InitStatusReceiver();
    public TextView infoText;

    public static GeoPointInitializeFragment newInstance() {
        return new GeoPointInitializeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializationService.startInitialization(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.raltenor_maps_fragment_geo_point_initialize, container, false);

        infoText = (TextView)view.findViewById(R.id.tv_initInfo);

        // Registered once per created view and unregistered in onDestroyView, so broadcasts reach
        // the fragment only while infoText belongs to a live view.
        IntentFilter intentFilter = new IntentFilter("ACTION_GEO_POINT_INIT_BROADCAST");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(initStatusReceiver, intentFilter);
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(initStatusReceiver);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        initializationService.onStart(getActivity());
    }

    @Override
    public void onStop() {
        initializationService.onStop();
        super.onStop();
    }

    public class InitStatusReceiver extends BroadcastReceiver {
        public InitStatusReceiver() {
        }

        /**
         * The isAdded and infoText checks drop broadcasts that arrive after the fragment is
         * detached or before its view exists. A message takes precedence: an intent carrying both
         * extras shows only the message and opens no error dialog.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && infoText != null && intent.getAction().equals("ACTION_GEO_POINT_INIT_BROADCAST")) {
                if (intent.hasExtra("EXTRA_MESSAGE")) {
                    infoText.setText(intent.getStringExtra("EXTRA_MESSAGE"));
                } else if (intent.hasExtra("EXTRA_ERROR")) {
                    getActivity().runOnUiThread(() -> DialogUtils.showErrorWithFeedback(getActivity(), intent.getStringExtra("EXTRA_ERROR")));
                    infoText.setText(intent.getStringExtra("EXTRA_ERROR"));
                }
            }
        }
    }
}
