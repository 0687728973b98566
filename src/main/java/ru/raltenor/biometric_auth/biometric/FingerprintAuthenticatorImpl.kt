/*
 * Runs fingerprint sign-in and enrollment by unlocking a keystore Signature through
 * FingerprintManagerCompat and signing a salt with it. Enrollment (addNewAuthenticatedUser) calls
 * clearKeys and generatePairKey, then authenticates with initialFingerprintListener. Sign-in
 * (startAuthentication) authenticates with fingerprintListener and the existing key for the login.
 * Both paths go through authenticate, which shows a FingerPrintDialog; on success the Base64
 * signature goes to the BiometricAuthListener. The dialog, activity, cancellation signal, login,
 * salt and authenticationFinished are shared mutable state, and the dialog's teardown and the
 * callbacks coordinate through authenticationFinished.
 */
package ru.raltenor.biometric_auth.biometric

import android.Manifest
import android.app.KeyguardManager
import android.content.Context
import android.content.Context.KEYGUARD_SERVICE
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import androidx.fragment.app.FragmentActivity
import java.io.IOException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.Signature
import java.security.SignatureException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.spec.InvalidKeySpecException
import ru.raltenor.biometric_auth.R
import ru.raltenor.biometric_auth.helper.checkKeyPair
import ru.raltenor.biometric_auth.helper.clearKey
import ru.raltenor.biometric_auth.helper.clearKeys
import ru.raltenor.biometric_auth.helper.generatePairKey
import ru.raltenor.biometric_auth.helper.generatePublicKeyData
import ru.raltenor.biometric_auth.helper.generateSalt
import ru.raltenor.biometric_auth.helper.getSignature
import ru.raltenor.biometric_auth.helper.isDeviceRooted

class FingerprintAuthenticatorImpl(
    val context: Context
) : BiometricAuthenticator {


    /**
     * Receives every outcome; each call uses ?., so a null listener drops results without error.
     */
    private var authenticatorListener: BiometricAuthListener? = null

    override fun getAuthenticatorListener(): BiometricAuthListener? = authenticatorListener

    override fun setAuthenticatorListener(listener: BiometricAuthListener?) {
        authenticatorListener = listener
    }

    /**
     * Non-null only while a prompt is open; both dismissDialog and the dialog's own cancellation
     * listener reset it.
     */
    private var fingerPrintDialog: FingerPrintDialog? = null

    /**
     * Host used to show the dialog and for the single retry. The start methods assign it only when
     * it is null, so an activity still held from an earlier run is kept until dismissDialog clears
     * it.
     */
    private var fragmentActivity: FragmentActivity? = null

    /**
     * Replaced for every run by authenticate; the dialog's cancellation listener cancels it only
     * if no callback has finished the run yet.
     */
    private var cancellationSignal: CancellationSignal? = null

    private var login: String? = null

    /**
     * Set true by every terminal callback, so a later dialog teardown does not cancel a run that
     * already ended; authenticate resets it to false.
     */
    private var authenticationFinished = false

    /**
     * Caller-supplied salt for the next sign-in; it is cleared only after a successful signing, so
     * a retry still uses it.
     */
    private var salt: String? = null

    /**
     * Permits one re-run after a SignatureException; nothing in this class sets it back to true.
     */
    private var retryAllowed = true

    /**
     * Sign-in callback: error and success end the run, while failed and help only update the
     * dialog text and the sensor keeps listening.
     */
    private val fingerprintListener = object : FingerprintManagerCompat.AuthenticationCallback() {
        override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
            authenticationFinished = true
            // Cancellation closes the dialog and reports it; any other error leaves the dialog
            // open, showing the message with its button relabelled to close.
            if (errMsgId == CANCEL_CODE) {
                dismissDialog()
                authenticatorListener?.onAuthenticationCancelled()
            } else {
                fingerPrintDialog?.showError(errString.toString())
            }
        }

        override fun onAuthenticationFailed() {
            fingerPrintDialog?.showFingerNotRecognize()
        }

        override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
            helpString?.let {
                fingerPrintDialog?.showHelpMessage(it.toString())
            }
        }

        override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
            // The CryptoObject was always built from a Signature in authenticate, so signature is
            // present here.
            val signature = result.cryptoObject.signature!!
            try {
                // Example: after startAuthenticationWithSalt(a, "u", "abc"), the UTF-8 bytes of
                // abc are signed and abc is reported as usedSalt; with no stored salt, a value
                // from generateSalt is signed and reported instead.
                val usedSalt = salt ?: generateSalt()
                val signingResult = Base64.encodeToString(
                    signature.run {
                        update(usedSalt.toByteArray(Charset.forName("UTF-8")))
                        sign()
                    }, Base64.URL_SAFE
                )
                salt = null
                authenticationFinished = true
                // dismissDialog first installs an empty cancellation listener, so closing here
                // does not also report onAuthenticationFailed.
                dismissDialog()
                authenticatorListener?.onAuthenticationSucceed(login, usedSalt, signingResult)
            } catch (e: SignatureException) {
                // A single retry with a fresh authentication is allowed
                if (retryAllowed && fragmentActivity != null) {
                    // The retry goes back into startAuthentication with the same login. The dialog
                    // is still open, so showFingerprintDialog reuses it rather than showing a
                    // second one.
                    retryAllowed = false
                    startAuthentication(fragmentActivity!!, login)
                } else {
                    // The second failure is reported while the dialog stays open.
                    authenticatorListener?.onAuthenticationError(e.toString())
                }
            }
        }
    }

    /**
     * Enrollment callback: the same as fingerprintListener, except that every error calls
     * clearKeys and a success reports public key data instead of the login.
     */
    private val initialFingerprintListener = object : FingerprintManagerCompat.AuthenticationCallback() {
        override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
            authenticationFinished = true
            clearKeys()
            if (errMsgId == CANCEL_CODE) {
                dismissDialog()
                authenticatorListener?.onAuthenticationCancelled()
            } else {
                fingerPrintDialog?.showError(errString.toString())
            }
        }

        override fun onAuthenticationFailed() {
            fingerPrintDialog?.showFingerNotRecognize()
        }

        override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
            helpString?.let {
                fingerPrintDialog?.showHelpMessage(it.toString())
            }
        }

        override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
            val signature = result.cryptoObject.signature!!
            try {
                authenticationFinished = true
                // From here to the signing, any exception goes to the catch, which clears keys and
                // reports an add error instead of a generic one.
                val publicKey = generatePublicKeyData(login)
                dismissDialog()
                // Enrollment always signs a freshly generated salt; the salt field is not read on
                // this path.
                val salt = generateSalt()
                val signingResult = Base64.encodeToString(
                    signature.run {
                        update(salt.toByteArray(Charset.forName("UTF-8")))
                        sign()
                    }, Base64.URL_SAFE
                )
                authenticatorListener?.onNewAuthenticationKeyAdded(publicKey, salt, signingResult)
            } catch (e: Exception) {
                clearKeys()
                authenticatorListener?.onNewAuthenticationKeyAddError()
            }
        }
    }

    /**
     * Wraps signature in a CryptoObject, starts a new cancellation signal, shows the dialog and
     * hands callback to FingerprintManagerCompat. fragmentActivity must already be set, because
     * showFingerprintDialog dereferences it with !!.
     */
    private fun authenticate(
        signature: Signature,
        callback: FingerprintManagerCompat.AuthenticationCallback
    ) {
        // If the previous signal was already cancelled, stopAuthentication also dismisses any
        // dialog still open before a new one is shown.
        if (cancellationSignal?.isCanceled == true) {
            stopAuthentication()
        }
        val cryptoObject = FingerprintManagerCompat.CryptoObject(signature)
        cancellationSignal = CancellationSignal()
        authenticationFinished = false
        showFingerprintDialog()
        val fingerprintManager = FingerprintManagerCompat.from(context)
        // Flags are 0 and the handler is null; every result arrives through callback.
        fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, callback, null)
    }

    override fun addNewAuthenticatedUser(fragmentActivity: FragmentActivity, login: String) {
        this.login = login
        startKeyAuthentication(fragmentActivity)
    }

    /**
     * Exceptions from generatePairKey are not rethrown. The listed keystore and crypto exceptions
     * clear keys and report an add error, and any other exception reports a generic error. In both
     * cases startKeyAuthentication goes on to call getSignature.
     */
    private fun createKeyPair() {
        try {
            generatePairKey(login)
        } catch (e: Exception) {
            when(e) {
                is NoSuchProviderException,
                is NoSuchAlgorithmException,
                is InvalidAlgorithmParameterException,
                is InvalidKeySpecException,
                is CertificateException,
                is KeyStoreException,
                is IOException,
                is SecurityException -> {
                    clearKeys()
                    authenticatorListener?.onNewAuthenticationKeyAddError()
                }
                else -> authenticatorListener?.onAuthenticationError(e.toString())
            }
        }
    }

    /**
     * Installs an empty cancellation listener before dismiss, so the teardown neither cancels the
     * signal nor reports onAuthenticationFailed. It does not cancel cancellationSignal itself;
     * stopAuthentication does that before calling it.
     */
    private fun dismissDialog() {
        fingerPrintDialog?.cancellationListener = {}
        fingerPrintDialog?.dismiss()
        fingerPrintDialog = null
        fragmentActivity = null
    }

    /**
     * Only checks hardware presence, unlike isAuthenticationAvailable, which also requires
     * permission and an enrolled fingerprint; isDebugMode skips the root check.
     */
    override fun canAddBiometric(isDebugMode: Boolean): Boolean {
        if (Build.VERSION.SDK_INT < 23) {
            return false
        }

        if (isDeviceRooted() && !isDebugMode) {
            return false
        }

        val manager = FingerprintManagerCompat.from(context)
        return manager.isHardwareDetected
    }

    private fun showFingerprintDialog() {
        // A dialog is shown only when none is open. Its listener runs on user cancel or teardown:
        // it cancels the running scan unless a callback already finished it, drops the dialog and
        // activity, and reports onAuthenticationFailed.
        if (fingerPrintDialog == null) {
            fingerPrintDialog = FingerPrintDialog.newInstance().apply {
                cancellationListener = {
                    if (!authenticationFinished && cancellationSignal != null) {
                        cancellationSignal?.cancel()
                        cancellationSignal = null
                    }
                    this@FingerprintAuthenticatorImpl.fingerPrintDialog = null
                    this@FingerprintAuthenticatorImpl.fragmentActivity = null
                    authenticatorListener?.onAuthenticationFailed()
                }
            }
            fingerPrintDialog!!.show(fragmentActivity!!.supportFragmentManager, null)
        }
    }

    private fun startKeyAuthentication(fragmentActivity: FragmentActivity) {
        if (this.fragmentActivity == null) {
            this.fragmentActivity = fragmentActivity
        }

        try {
            clearKeys()
            createKeyPair()

            // Exceptions from getSignature or authenticate are mapped here. Keystore and IO
            // problems clear keys, close the dialog and report key_prepare_error. An unrecoverable
            // or invalid key reports an invalid-key error, and anything else reports a generic
            // error.
            authenticate(getSignature(login), initialFingerprintListener)
        } catch (exception: Exception) {
            when (exception) {
                is NoSuchAlgorithmException,
                is CertificateException,
                is KeyStoreException,
                is IOException,
                is SecurityException -> {
                    clearKeys()
                    dismissDialog()
                    authenticatorListener?.onAuthenticationError(
                        context.getString(R.string.key_prepare_error)
                    )
                }
                is UnrecoverableKeyException,
                is InvalidKeyException -> {
                    dismissDialog()
                    authenticatorListener?.onAuthenticationInvalidKeyError()
                }
                else -> authenticatorListener?.onAuthenticationError(exception.toString())
            }
        }
    }

    /**
     * Requires API 23 or higher, a non-rooted device unless isDebugMode, the permission
     * (USE_BIOMETRIC from API 28, USE_FINGERPRINT before that), hardware and at least one enrolled
     * fingerprint.
     */
    override fun isAuthenticationAvailable(isDebugMode: Boolean): Boolean {
        if (Build.VERSION.SDK_INT < 23) {
            return false
        }

        if (isDeviceRooted() && !isDebugMode) {
            return false
        }

        val permissionCheckResult =
            context.checkSelfPermission(
                if (Build.VERSION.SDK_INT >= 28) Manifest.permission.USE_BIOMETRIC
                else Manifest.permission.USE_FINGERPRINT
            )
        if (permissionCheckResult != PackageManager.PERMISSION_GRANTED) {
            return false
        }
        val fingerprintManager = FingerprintManagerCompat.from(context) ?: return false
        return fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()
    }

    /**
     * Checks in order and returns the first result that fails: availability, a secure keyguard,
     * then checkKeyPair(login). Example: hardware and fingerprints present but no secure lock
     * screen gives AUTHENTICATOR_KEYGUARD_INSECURE even if a key exists.
     */
    override fun isAuthenticationEnabled(login: String, isDebugMode: Boolean): CheckAuthenticatorResult {
        if (!isAuthenticationAvailable(isDebugMode)) {
            return CheckAuthenticatorResult.AUTHENTICATOR_NOT_AVAILABLE
        }

        if (Build.VERSION.SDK_INT >= 16) {
            val kmg = context.getSystemService(KEYGUARD_SERVICE) as KeyguardManager?
            if (kmg?.isKeyguardSecure != true) {
                return CheckAuthenticatorResult.AUTHENTICATOR_KEYGUARD_INSECURE
            }
        }
        try {
            if (!checkKeyPair(login)) {
                return CheckAuthenticatorResult.AUTHENTICATOR_KEY_LOST
            }
        } catch (e: Exception) {
            // Any exception from checkKeyPair becomes AUTHENTICATOR_ERROR rather than KEY_LOST.
            e.printStackTrace()
            return CheckAuthenticatorResult.AUTHENTICATOR_ERROR
        }
        return CheckAuthenticatorResult.AUTHENTICATOR_ENABLED
    }

    /**
     * Reports removal only if clearKeys returns without throwing.
     */
    override fun removeAllUsers() {
        try {
            clearKeys()
            authenticatorListener?.onAllAuthenticatedKeysRemoved()
        } catch (exception: Exception) {
            authenticatorListener?.onAllAuthenticatedKeysRemoveError()
        }
    }

    /**
     * Same as removeAllUsers, but for one login's key through clearKey.
     */
    override fun removeAuthenticatedUser(login: String) {
        try {
            clearKey(login)
            authenticatorListener?.onAuthenticatedKeyRemoved()
        } catch (exception: Exception) {
            authenticatorListener?.onAuthenticatedKeyRemoveError()
        }
    }

    override fun startAuthentication(fragmentActivity: FragmentActivity, login: String?) {
        if (this.fragmentActivity == null) {
            this.fragmentActivity = fragmentActivity
        }

        // login is replaced on every call, so the success callback reports the login of the latest
        // start.
        this.login = login
        try {
            // Uses the existing key without creating one; the error mapping below is the same as
            // in startKeyAuthentication.
            authenticate(getSignature(login), fingerprintListener)
        } catch (exception: Exception) {
            when (exception) {
                is NoSuchAlgorithmException,
                is CertificateException,
                is KeyStoreException,
                is IOException,
                is SecurityException -> {
                    clearKeys()
                    dismissDialog()
                    authenticatorListener?.onAuthenticationError(
                        context.getString(R.string.key_prepare_error)
                    )
                }
                is UnrecoverableKeyException,
                is InvalidKeyException -> {
                    dismissDialog()
                    authenticatorListener?.onAuthenticationInvalidKeyError()
                }
                else -> authenticatorListener?.onAuthenticationError(exception.toString())
            }
        }
    }

    /**
     * Stores salt before starting so that the success callback signs it instead of a generated
     * value.
     */
    override fun startAuthenticationWithSalt(
        fragmentActivity: FragmentActivity,
        login: String?,
        salt: String
    ) {
        this.salt = salt
        startAuthentication(fragmentActivity, login)
    }

    /**
     * Cancels the scan first, then dismissDialog; the empty listener it installs keeps the dialog
     * from reporting onAuthenticationFailed.
     */
    override fun stopAuthentication() {
        cancellationSignal?.let {
            it.cancel()
            cancellationSignal = null
        }

        dismissDialog()
    }
}
