package ru.raltenor.utils;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import org.jetbrains.annotations.NotNull;

import ru.raltenor.biometric_auth.biometric.DefaultBiometricAuthListener;
import ru.raltenor.utils.project.AlertDialogUtils;

/**
 * Biometric listener for screens that only change the stored keys (e.g. removing the key of the
 * old login after a login change): failures are shown to the user in the given activity, every
 * other event is ignored.
 */
public class BaseBiometricAuthListener extends DefaultBiometricAuthListener {

    public final Activity activity;

    public BaseBiometricAuthListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthenticatedKeyRemoveError() {
        runOnLiveActivity(fragmentActivity -> AlertDialogUtils.showKeyDeleteError(fragmentActivity));
    }

    @Override
    public void onAllAuthenticatedKeysRemoveError() {
        runOnLiveActivity(fragmentActivity -> AlertDialogUtils.showKeyDeleteError(fragmentActivity));
    }

    @Override
    public void onAuthenticationError(@NotNull String message) {
        runOnLiveActivity(fragmentActivity -> AlertDialogUtils.showError(fragmentActivity, message));
    }

    public interface ActivityAction {
        void run(FragmentActivity activity);
    }

    /**
     * Callbacks may come from a background thread and after the screen has closed; the dialog is
     * shown on the UI thread and only while the activity is alive.
     */
    public final void runOnLiveActivity(ActivityAction action) {
        if (!(activity instanceof FragmentActivity) || activity.isFinishing())
            return;
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing())
                action.run((FragmentActivity) activity);
        });
    }
}
