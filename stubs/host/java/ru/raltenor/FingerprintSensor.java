/*
 * Stand-in for the device's fingerprint sensor behind the system biometric prompt: a Robolectric
 * shadow of android.hardware.biometrics.BiometricPrompt that keeps the prompt the app opened with
 * its crypto object (Robolectric's own ShadowBiometricPrompt drops it) until the host says the
 * finger matched (fingerMatches) and hands the crypto object back in the result, as the sensor
 * unlocks the key store's key; cancelling the prompt answers the canceled error, as a device does.
 */
package ru.raltenor;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

import static android.os.Build.VERSION_CODES.P;
import static org.junit.Assert.assertNotNull;

@Implements(value = BiometricPrompt.class, minSdk = P)
public class FingerprintSensor {

    private static BiometricPrompt.CryptoObject crypto;
    private static Executor executor;
    private static BiometricPrompt.AuthenticationCallback callback;

    @Implementation
    protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                                BiometricPrompt.AuthenticationCallback callback) {
        FingerprintSensor.crypto = crypto;
        FingerprintSensor.executor = executor;
        FingerprintSensor.callback = callback;
        cancel.setOnCancelListener(() -> {
            if (FingerprintSensor.callback == callback) {
                FingerprintSensor.callback = null;
                executor.execute(() -> callback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_CANCELED, "Canceled"));
            }
        });
    }

    /** The finger on the sensor matched: the open prompt succeeds with its crypto object. */
    public static void fingerMatches() {
        final BiometricPrompt.AuthenticationCallback open = callback;
        assertNotNull("no biometric prompt open", open);
        callback = null;
        final BiometricPrompt.AuthenticationResult result = new BiometricPrompt.AuthenticationResult(
                crypto, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC);
        executor.execute(() -> open.onAuthenticationSucceeded(result));
    }
}
