/*
 * Runs the screen that turns on biometric sign-in for the current user and registers a new device
 * key with the server. onResume loads the user's login from the stored ticket and checks whether
 * biometrics are usable. It then either starts enrollment itself (non-initial mode) or waits for
 * the turn-on button (initial mode). handleAuthenticatorState creates a fresh key pair, and
 * BiometricListener sends its public key through RemoteRequest. onRemoteFinished marks the key as
 * enrolled and calls handleAuthenticatorState again, which now plays the success animation and
 * closes the activity. The enrollDone and keyEnrolled flags carry this progress between the
 * authenticator callbacks, the remote callbacks and each resume.
 */
package ru.raltenor.ux.ib.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.androidquery.util.AQUtility;

import org.jetbrains.annotations.NotNull;

import ru.raltenor.R;
import ru.raltenor.biometric_auth.biometric.BiometricAuthenticator;
import ru.raltenor.biometric_auth.biometric.BiometricAuthenticatorImpl;
import ru.raltenor.biometric_auth.biometric.CheckAuthenticatorResult;
import ru.raltenor.biometric_auth.biometric.DefaultBiometricAuthListener;
import ru.raltenor.io.resp.ErrorCodeHolder;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.service.RemoteRequest;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.RaltenorProgressDialog;
import ru.raltenor.utils.project.PrefsExchanger;
import ru.raltenor.utils.project.PrefsNotClean;
import ru.raltenor.ux.base.BaseFragment;

public class FingerprintHelpFragment extends BaseFragment {

    public static final String EXTRA_IS_INITIAL = "IS_INITIAL";
    public static final int TAG_ENROLL = 0;
    /**
     * Built in onCreate with the application context, so it does not hold the activity; onPause
     * stops any prompt it has open.
     */
    public BiometricAuthenticator authenticator;
    /**
     * Filled asynchronously in onResume from the ticket; every key add, remove and server request
     * uses it, so enrollment must not start before the ticket callback runs.
     */
    public String userLogin;

    public RaltenorProgressDialog progressDialog3;
    public PrefsExchanger prefsExchanger = new PrefsExchanger("PREFS");

    // Views
    public TextView messageText;
    public ImageView fingerprintIcon;
    public Group buttonGroup;
    public Button turnOnButton;
    public Button settingsButton;
    public Button cancelButton;
    public TextView settingsLabel;
    public LinearLayout settingsLayout;

    // States
    public Boolean enrollDone = false;
    /**
     * True only after the server accepted the public key; it turns the AUTHENTICATOR_ENABLED
     * branch from "create a key" into "show success".
     */
    public Boolean keyEnrolled = false;
    /**
     * Read from the EXTRA_IS_INITIAL argument; in initial mode the user starts enrollment with a
     * button and a failure shows the buttons again instead of closing the activity.
     */
    public Boolean initial = false;

    public BiometricListener biometricListener = new BiometricListener();

    public static FingerprintHelpFragment newInstance(boolean isInitial) {
        FingerprintHelpFragment fingerprintHelpFragment = new FingerprintHelpFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_INITIAL, isInitial);
        fingerprintHelpFragment.setArguments(bundle);
        return fingerprintHelpFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initial = getArguments().getBoolean(EXTRA_IS_INITIAL);
        authenticator = new BiometricAuthenticatorImpl(requireContext().getApplicationContext());
        authenticator.setAuthenticatorListener(biometricListener);

        // Sets the "key_use_fingerprint" preference to true when biometric authentication is
        // available and the flag is not already set; it is never cleared here.
        boolean useFingerprint = prefsExchanger.getPrefs(getActivity()).getBoolean("key_use_fingerprint", false);
        if (authenticator.isAuthenticationAvailable(false) && !useFingerprint) {
            prefsExchanger.getEditor(getActivity()).putBoolean("key_use_fingerprint", true).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fingerprint_help, container, false);
        messageText = (TextView) view.findViewById(R.id.tvMessage);
        buttonGroup = (Group) view.findViewById(R.id.btnGroup);
        turnOnButton = (Button) view.findViewById(R.id.btTurnOn);
        cancelButton = (Button) view.findViewById(R.id.btCancel);
        fingerprintIcon = (ImageView) view.findViewById(R.id.ivIcon);
        // Android Q (API 29) and later use a generic biometric icon and face-or-fingerprint
        // wording, older versions fingerprint-only ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fingerprintIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_biometric_border));
        } else {
            fingerprintIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_fingerprint_border));
        }

        if (initial) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                messageText.setText(R.string.prikosnites_k_sensoru_dlya_podkl_or_face_initial);
            } else {
                messageText.setText(R.string.prikosnites_k_sensoru_dlya_podkl_initial);
            }
            turnOnButton.setOnClickListener(v -> { // из initial
                // Clearing enrollDone lets a user retry after an earlier failure or cancel has
                // closed the flow in this fragment instance.
                enrollDone = false;
                handleAuthenticatorState();
            });
            cancelButton.setOnClickListener(v -> getActivity().finish());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                messageText.setText(R.string.prikosnites_k_sensoru_dlya_podkl_or_face);
            } else {
                messageText.setText(R.string.prikosnites_k_sensoru_dlya_podkl);
            }
            // Without the buttons, non-initial mode depends fully on the auto-start in onResume.
            buttonGroup.setVisibility(View.GONE);
        }

        settingsButton = (Button) view.findViewById(R.id.btSettings);
        settingsLabel = (TextView) view.findViewById(R.id.tvSettingsLabel);
        settingsLayout = (LinearLayout) view.findViewById(R.id.llSettings);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the system security settings in a new task and closes this activity,
                    // so the user comes back through a fresh start; if no activity handles the
                    // intent, the click does nothing.
                    Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } catch (ActivityNotFoundException ignore) {
                }
            }
        });
    }

    @Override
    public void onPause() {
        authenticator.stopAuthentication();
        super.onPause();
    }

    @Override
    public void onRemoteError(int tag, Bundle meta) {
        // A failed upload leaves a local key the server does not know, so it is deleted before the
        // flow ends.
        authenticator.removeAuthenticatedUser(userLogin);
        finishEnrollment();
        onStopProgress();
    }

    @Override
    public void onRemoteFinished(int tag, Bundle results) {
        onStopProgress();
        // A null result is treated like an error: the local key is removed. Any non-null
        // ErrorCodeHolder counts as acceptance.
        ErrorCodeHolder response = (ErrorCodeHolder) results.getSerializable("extra_results");
        if (response == null) {
            authenticator.removeAuthenticatedUser(userLogin);
            finishEnrollment();
        } else {
            keyEnrolled = true;
            // With keyEnrolled now true, this second pass reaches animateSuccess if the
            // authenticator still reports AUTHENTICATOR_ENABLED.
            handleAuthenticatorState();
            PrefsNotClean.getExchanger().getPrefsAsync(getActivity(), sharedPreferences -> {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Stores a per-login flag in the preferences kept by PrefsNotClean, written
                // asynchronously after the success animation has started.
                edit.putBoolean(PrefsNotClean.getHasBiometryPrefKey(userLogin), true);
                PrefsExchanger.commit(edit);
            });
        }
    }

    @Override
    public void onRemoteRunning(int tag, Bundle meta) {
        onStartProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Пробуем включить
        RaltenorContract.Ticket.getTicket(getActivity(), (cr, data) -> requireActivity().runOnUiThread(() -> {
            userLogin = data.login;
            if (authenticator.isAuthenticationAvailable(false)) {
                settingsLayout.setVisibility(View.GONE);
                // Auto-enroll only in non-initial mode, and only once. enrollDone keeps each
                // resume from starting a new prompt after a failure, a cancel or a sent key.
                if (!enrollDone && !initial) {
                    handleAuthenticatorState();
                }
            } else if (authenticator.canAddBiometric(false)) {
                settingsLabel.setText(R.string.v_telefone_otsutstvuet_otpechatok);
                settingsButton.setText(R.string.dobavit);
                settingsLayout.setVisibility(View.VISIBLE);
                buttonGroup.setVisibility(View.GONE);
                messageText.setText(R.string.dobavte_otpechatok);
            } else {
                // Neither usable nor addable, so the screen has nothing to offer and closes.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }));
    }

    public class BiometricListener extends DefaultBiometricAuthListener {

        /**
         * Called when an old key cannot be removed; only an error dialog is shown, and enrollment
         * is not marked finished.
         */
        @Override
        public void onAuthenticatedKeyRemoveError() {
            AlertDialogUtils.showKeyDeleteError(getActivity());
        }

        @Override
        public void onAuthenticationCancelled() {
            finishEnrollment();
        }

        @Override
        public void onAuthenticationError(@NotNull String errString) {
            AlertDialogUtils.showError(requireActivity(), errString);
            finishEnrollment();
        }

        @Override
        public void onNewAuthenticationKeyAdded(@NotNull String publicKey, @NotNull String signUpSignature, @NotNull String keyId) {
            if (getActivity() != null) {
                enrollDone = true;
                RemoteRequest.startEnrollPublicKey(getActivity(), getMessageBox(), TAG_ENROLL, userLogin, publicKey);
            }
        }

        @Override
        public void onNewAuthenticationKeyAddError() {
            AlertDialogUtils.showError(requireActivity(), getString(R.string.authentication_error));
            finishEnrollment();
        }

    }

    /**
     * Обрабатывает состояние BiometricAuthenticator.
     * Основыеая задача - как можно быстрее привести сего в состояние AUTHENTICATOR_ENABLED
     */
    public final void handleAuthenticatorState() {
        // Example: with no enrolled key yet, AUTHENTICATOR_ENABLED removes any existing key and
        // adds a new one, so each enrollment uploads a key created in this session.
        // AUTHENTICATOR_KEY_LOST adds a key without removing one first. Any other state changes
        // nothing.
        CheckAuthenticatorResult state = authenticator.isAuthenticationEnabled(userLogin, false);
        switch (state) {
            case AUTHENTICATOR_ENABLED:
                if (keyEnrolled) {
                    animateSuccess();
                } else {
                    authenticator.removeAuthenticatedUser(userLogin);
                    authenticator.addNewAuthenticatedUser(requireActivity(), userLogin);
                }
                break;
            case AUTHENTICATOR_KEY_LOST:
                authenticator.addNewAuthenticatedUser(requireActivity(), userLogin);
                break;
            // The device has no secure lock screen, so the same settings row asks for a PIN; the
            // settings button opens the security settings.
            case AUTHENTICATOR_KEYGUARD_INSECURE:
                settingsLabel.setText(R.string.dobavte_pin);
                settingsButton.setText(R.string.vkluchit);
                settingsLayout.setVisibility(View.VISIBLE);
                buttonGroup.setVisibility(View.GONE);
                messageText.setText(R.string.dobavte_otpechatok);
                break;
            default:
                break;
        }
    }

    /**
     * Ends the attempt. Non-initial mode closes the activity; initial mode shows the buttons again
     * so the user can retry or cancel.
     */
    public final void finishEnrollment() {
        enrollDone = true;
        if (!initial) {
            getActivity().finish();
        } else {
            buttonGroup.setVisibility(View.VISIBLE);
        }
    }

    public final void animateSuccess() {
        // Two fades of config_mediumAnimTime each: the icon fades out, switches to a check mark
        // and fades back in. The activity closes 1000 ms later.
        int animationTime = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        fingerprintIcon.animate().alpha(0f).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The fragment may already be detached when the first fade ends; then the check
                // mark and the delayed finish are skipped.
                if (getActivity() == null) {
                    return;
                }
                fingerprintIcon.setImageResource(R.drawable.ic_check_white_40dp);
                fingerprintIcon.animate().alpha(1f).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fingerprintIcon.setImageResource(R.drawable.ic_check_white_40dp);
                        AQUtility.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed finish checks again because the activity may have
                                // been closed during the one-second wait.
                                if (getActivity() != null && !getActivity().isFinishing()) {
                                    getActivity().finish();
                                }
                            }
                        }, 1000l);
                    }
                }).start();
            }
        }).start();
    }

    public final void onStartProgress() {
        // A dialog the user or the system has dismissed is dropped, so a new one is created
        // instead of updating a hidden one.
        if (progressDialog3 != null && !progressDialog3.isShowing()) {
            progressDialog3 = null;
        }
        if (initial) {
            buttonGroup.setVisibility(View.GONE);
        }
        String msg = getString(R.string.podozhdite);
        if (progressDialog3 == null) {
            progressDialog3 = RaltenorProgressDialog.show(getActivity(), null, msg);
            // The dialog cannot be cancelled, so the user cannot leave the screen while the key
            // upload is in progress.
            progressDialog3.setCancelable(false);
            progressDialog3.setCanceledOnTouchOutside(false);
        }
        progressDialog3.setMessage(msg);
    }

    public final void onStopProgress() {
        // Safe to call repeatedly; onRemoteError and onRemoteFinished may both call it after the
        // dialog is already gone.
        if (progressDialog3 == null) {
            return;
        }
        progressDialog3.dismiss();
        progressDialog3 = null;

    }
}
