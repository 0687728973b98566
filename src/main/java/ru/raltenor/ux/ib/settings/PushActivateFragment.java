/*
 * Shows whether push notifications are subscribed for the user and lets them subscribe,
 * unsubscribe or move the subscription to this device. refreshPushStatus reads the push state from
 * the stored ticket and checkFcmToken checks whether Firebase has issued a token. Together they
 * choose the text and enabled state of the activate and reactivate buttons. A press on either
 * button goes to sendPushRequest, which fetches the token and sends a PushActivate document to the
 * server for preparation. onRemoteFinished passes the prepared document on to the confirmation
 * screen. A local broadcast on token refresh runs the status refresh again, and a separate row
 * opens a vendor security app when its package is installed.
 */
package ru.raltenor.ux.ib.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.util.Locale;

import ru.raltenor.R;
import ru.raltenor.io.resp.PushActivate;
import ru.raltenor.io.resp.pay.DocPrepareResponse;
import ru.raltenor.io.resp.pay.LoginResponse;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.DocType;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.IdUtils;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.SystemUtils;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.RefreshAnimation;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationFragment;

public class PushActivateFragment extends BaseFragment {
    /**
     * Request code passed to the Google Play services error dialog; no result handling for it
     * appears in this class.
     */
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
    public static final String MEIZU_APP_PACKAGE_NAME = "com.meizu.safe";
    public static final String MEIZU_APP_OPEN_ACTION = "com.meizu.safe.security.SHOW_APPSEC";
    public static final String PACKAGE_NAME = "packageName";
    public static final int TAG_PREPARE = 0;

    public TextView infoText;
    public TextView titleText;
    public View meizuSettingsRow;
    public View reactivateLayout;
    public Button activateButton;
    public Button meizuSettingsButton;
    public Button reactivateButton;

    public static PushActivateFragment newInstance() {
        return new PushActivateFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_activate_push, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are bound here, not in onCreateView, so any code that uses them must run after
        // this point.
        getActivity().setTitle(R.string.upravlenie_push);

        infoText = (TextView) view.findViewById(R.id.tvPushActivateInfo);
        titleText = (TextView) view.findViewById(R.id.tvPushActivateTitle);
        meizuSettingsRow = view.findViewById(R.id.tvPushSettingsMeizu);
        reactivateLayout = view.findViewById(R.id.ll_reactivate);
        activateButton = (Button) view.findViewById(R.id.btActivate);
        meizuSettingsButton = (Button) view.findViewById(R.id.btMeizuSettings);
        reactivateButton = (Button) view.findViewById(R.id.btReactivate);

        // Reactivation always subscribes again from this device, even when the server already has
        // an active subscription.
        reactivateButton.setOnClickListener(v -> sendPushRequest("SUBSCRIBE"));
        refreshPushStatus();
        updateMeizuSettingsVisibility();

        // Registered in onViewCreated and removed in onDestroyView, so refreshes from this
        // receiver only reach a live view hierarchy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tokenRefreshReceiver, refreshFilter);
    }

    /**
     * Instance fields set at construction, so the filter and receiver already exist when
     * onViewCreated registers them.
     */
    public final IntentFilter refreshFilter = new IntentFilter("ACTION_TOKEN_REFRESH");
    public final BroadcastReceiver tokenRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPushStatus();
        }
    };

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tokenRefreshReceiver);
        super.onDestroyView();
    }

    /**
     * The vendor row is shown only if getPackageInfo finds the package; with no context attached,
     * the row keeps its layout default.
     */
    public final void updateMeizuSettingsVisibility() {
        if (getContext() != null) {
            if (isPackageInstalled(MEIZU_APP_PACKAGE_NAME, getContext().getPackageManager())) {
                meizuSettingsRow.setVisibility(View.VISIBLE);
                meizuSettingsButton.setEnabled(true);
                meizuSettingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openFlymeSecurityApp(getActivity());
                    }
                });
            } else {
                meizuSettingsRow.setVisibility(View.GONE);
            }
        }
    }

    public final boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flags 0 request only basic package info; a NameNotFoundException is the "not
            // installed" answer.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the Play services error dialog can appear again each time the
        // user comes back without fixing the problem.
        checkPlayServices();
    }

    public final void checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        final int result = googleAPI.isGooglePlayServicesAvailable(getActivity());
        // Any result other than SUCCESS (missing, outdated, disabled) is passed to the library's
        // error dialog, which explains or resolves that specific code.
        if (result != ConnectionResult.SUCCESS) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        GoogleApiAvailability.getInstance().showErrorDialogFragment(
                                getActivity(), result, REQUEST_GOOGLE_PLAY_SERVICES);
                    }
                }
            });
        }
    }

    public final void refreshPushStatus() {
        // The ticket callback may arrive after the fragment is detached or off the main thread, so
        // the UI work is guarded and posted to the UI thread.
        RaltenorContract.Ticket.getTicket(getActivity(), (cr, data) -> {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    boolean isPushActive = data.isPushActive();
                    if (isPushActive) {
                        infoText.setText(R.string.push_deactivaciya_info);
                        titleText.setText(R.string.otklyuchenie);
                    } else {
                        infoText.setText(R.string.push_activaciya_info);
                        titleText.setText(R.string.podklyuchenie);
                    }
                    // The listener captures isPushActive from this ticket read; only a later
                    // refresh changes the action the button sends.
                    activateButton.setOnClickListener(v -> {
                        sendPushRequest(isPushActive ? "UNSUBSCRIBE" : "SUBSCRIBE");
                    });
                    checkFcmToken(data);
                });
            }
        });
    }

    public final void checkFcmToken(LoginResponse data) {
        // Tying the success listener to the activity drops the callback when the activity stops.
        // The failure listener is not tied to it and checks for the activity itself.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(getActivity(), authority -> {
            if (TextUtils.isEmpty(authority.getToken())) {
                showPendingState(data);
            } else {
                showActivationState(data);
            }
        }).addOnFailureListener(e -> {
            if (getActivity() != null) {
                AlertDialogUtils.showError(getActivity(), e);
            }
        });
    }

    /**
     * With no token yet, the buttons that would subscribe are disabled while the initialization
     * text is shown; deactivation stays enabled.
     */
    public final void showPendingState(LoginResponse data) {
        reactivateLayout.setVisibility(View.GONE);
        if (!data.isPushActive()) {
            activateButton.setText(R.string.inicializaciya);
            activateButton.setEnabled(false);
        } else if (!data.isThisPushTarget()) {
            reactivateLayout.setVisibility(View.VISIBLE);
            reactivateButton.setText(R.string.inicializaciya);
            reactivateButton.setEnabled(false);

            activateButton.setText(R.string.deaktivirovat);
            activateButton.setEnabled(true);
        } else {
            activateButton.setText(R.string.deaktivirovat);
            activateButton.setEnabled(true);
        }
    }

    /**
     * Same three cases as showPendingState, with a token present: subscribe, move the subscription
     * here, or unsubscribe, all enabled.
     */
    public final void showActivationState(LoginResponse data) {
        reactivateLayout.setVisibility(View.GONE);
        if (!data.isPushActive()) {
            activateButton.setText(R.string.aktivirovat);
            activateButton.setEnabled(true);
        } else if (!data.isThisPushTarget()) {
            reactivateLayout.setVisibility(View.VISIBLE);
            reactivateButton.setText(R.string.perepodklyuchit);
            reactivateButton.setEnabled(true);

            activateButton.setText(R.string.deaktivirovat);
            activateButton.setEnabled(true);
        } else {
            activateButton.setText(R.string.deaktivirovat);
            activateButton.setEnabled(true);
        }
    }

    public final void sendPushRequest(String action) {
        final PushActivate request = new PushActivate();
        request.action = action;
        // Phone name and device UUID are sent with the token so the server can tell which device
        // is subscribed; isThisPushTarget depends on that.
        request.phoneName = SystemUtils.getPhoneName();
        request.duid = IdUtils.getDeviceUUID(getActivity());
        final Gson gson = ParserUtils.newGson();
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // The token is fetched again at send time, not reused from checkFcmToken.
                        // The document type is sent as the enum name in lower case, e.g.
                        // "ib_req_push_activate".
                        request.token = instanceIdResult.getToken();
                        RemoteRequest.startPrepareDoc(PushActivateFragment.this, TAG_PREPARE,
                                DocType.IB_REQ_PUSH_ACTIVATE.name().toLowerCase(Locale.ROOT), gson.toJson(request));
                    }
                });
    }

    @Override
    public void onRemoteRunning(int tag, Bundle extras) {
        // Only the prepare request uses TAG_PREPARE; callbacks with other tags are ignored.
        if (tag == TAG_PREPARE) {
            startRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        }
    }

    @Override
    public void onRemoteError(int tag, Bundle extras) {
        if (tag == TAG_PREPARE) {
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
        }
    }

    @Override
    public void onRemoteFinished(int tag, Bundle extras) {
        if (tag == TAG_PREPARE) {
            stopRefreshAnimation(RefreshAnimation.AnimationType.PROGRESS_BAR);
            final DocPrepareResponse response = (DocPrepareResponse) extras.getSerializable("extra_results");
            if (response != null && response.isResponseCodeSuccess()) {
                final Gson gson = ParserUtils.newGson();
                // The document alone and the full response are both serialized: the confirmation
                // screen gets the document JSON and the whole response JSON.
                String docJson = gson.toJson(response.doc);
                String xmlJson = gson.toJson(response);
                if (isTablet()) {
                    // On tablets the document JSON is parsed back to read its action:
                    // "UNSUBSCRIBE" gives the deactivation title, any other action the activation
                    // title.
                    final PushActivate data = gson.fromJson(docJson, PushActivate.class);
                    final boolean isSuspend = "UNSUBSCRIBE".equals(data.action);
                    replaceHimself(ConfirmationFragment.newInstance(docJson, DocType.IB_REQ_PUSH_ACTIVATE, xmlJson, null, null, null), (isSuspend) ? R.string.deaktivaciya_push : R.string.aktivaciya_push);
                } else {
                    ConfirmationActivity.start(getActivity(), DocType.IB_REQ_PUSH_ACTIVATE, docJson, xmlJson, null, null, null);
                    // On phones confirmation runs in its own activity, and this one closes so back
                    // navigation skips the settings screen.
                    getActivity().finish();
                }
            } else if (response != null) {
                // A response with a failure code shows the server's error; a null response only
                // stops the progress bar.
                response.showError(this, null, null, null);
            }
        }
    }

    public static void openFlymeSecurityApp(Activity activity) {
        // Asks the vendor security app to open its per-app screen for the "ru.raltenor" package;
        // any failure to start it is printed and ignored.
        Intent intent = new Intent(MEIZU_APP_OPEN_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PACKAGE_NAME, "ru.raltenor");
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
