package ru.raltenor.ux.ib.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.raltenor.R;
import ru.raltenor.biometric_auth.biometric.BiometricAuthenticator;
import ru.raltenor.biometric_auth.biometric.BiometricAuthenticatorImpl;
import ru.raltenor.ux.base.BaseFragment;

/**
 * Login settings menu: change login, change password, session duration and, when the device can
 * use or add a biometric, biometric login. On tablets each screen replaces this fragment; on
 * phones each opens in its own activity, which its phone fragment closes on success.
 */
public class PersonalSettingsFragment extends BaseFragment {
    public static final String TAG = PersonalSettingsFragment.class.getSimpleName();

    public static PersonalSettingsFragment newInstance() {
        PersonalSettingsFragment fragment = new PersonalSettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.bt_changeLogin).setOnClickListener(v -> {
            if (isTablet()) {
                replaceHimself(ChangeLoginFragment.newInstance(), R.string.smena_logina);
            } else {
                ChangeLoginActivity.start(getActivity());
            }
        });

        view.findViewById(R.id.bt_changePassword).setOnClickListener(v -> {
            if (isTablet()) {
                replaceHimself(ChangePasswordFragment.newInstance(), R.string.smena_parolya);
            } else {
                ChangePasswordActivity.start(getActivity());
            }
        });

        view.findViewById(R.id.bt_durationOfSession).setOnClickListener(v -> {
            if (isTablet()) {
                replaceHimself(DurationOfSessionFragment.newInstance(), R.string.dlitelnost_sessii);
            } else {
                DurationOfSessionActivity.start(getActivity());
            }
        });

        // The biometric row is offered on the same terms as FingerprintHelpFragment works: a usable
        // biometric, or one that can still be enrolled in the system settings.
        View biometricButton = view.findViewById(R.id.bt_biometric);
        BiometricAuthenticator authenticator = new BiometricAuthenticatorImpl(requireContext().getApplicationContext());
        if (authenticator.isAuthenticationAvailable(false) || authenticator.canAddBiometric(false)) {
            biometricButton.setVisibility(View.VISIBLE);
            biometricButton.setOnClickListener(v -> FingerprintHelpActivity.start(getActivity(), false));
        } else {
            biometricButton.setVisibility(View.GONE);
        }
    }

    /**
     * This menu starts no remote requests itself.
     */
    @Override
    public void onRemoteRunning(int requestId, Bundle data) {
    }

    @Override
    public void onRemoteFinished(int requestId, Bundle data) {
    }

    @Override
    public void onRemoteError(int requestId, Bundle data) {
    }
}
