package ru.raltenor.biometric_auth.biometric

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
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
import java.util.concurrent.Executor

import ru.raltenor.biometric_auth.R
import ru.raltenor.biometric_auth.helper.clearKey
import ru.raltenor.biometric_auth.helper.clearKeys
import ru.raltenor.biometric_auth.helper.checkKeyPair
import ru.raltenor.biometric_auth.helper.generatePairKey
import ru.raltenor.biometric_auth.helper.generatePublicKeyData
import ru.raltenor.biometric_auth.helper.generateSalt
import ru.raltenor.biometric_auth.helper.getSignature
import ru.raltenor.biometric_auth.helper.isDeviceRooted

/**
 * Drives biometric enrolment and sign-in for one login at a time; all state is kept in fields, so
 * overlapping flows on one instance overwrite each other's login, salt and prompt.
 */
internal class BiometricAuthenticatorImpl(
    val context: Context
) : BiometricAuthenticator {

    private var authenticatorListener: BiometricAuthListener? = null

    override fun getAuthenticatorListener(): BiometricAuthListener? = authenticatorListener

    override fun setAuthenticatorListener(listener: BiometricAuthListener?) {
        authenticatorListener = listener
    }

    /**
     * BiometricPrompt error codes treated as a user cancel rather than a failure:
     * ERROR_USER_CANCELED (10), ERROR_CANCELED (5) and ERROR_NEGATIVE_BUTTON (13).
     */
    private val cancelErrorCodes = setOf(BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON)

    private var login: String? = null
    private var salt: String? = null

    private var prompt: BiometricPrompt? = null

    private var activity: FragmentActivity? = null

    /**
     * Allows a single automatic restart after a SignatureException on sign-in; it is never set
     * back to true, so later failures report an error directly.
     */
    private var canRetry = true

    /**
     * Callback for enrolment: on success it returns the public key data with a fresh salt and its
     * signature; on any error the new key for the login is deleted.
     */
    private val initialBiometricListener: BiometricPrompt.AuthenticationCallback =
        object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                activity = null
                prompt = null
                // A failed or cancelled enrolment must not leave a half-registered key, so the key
                // is removed before the outcome is reported.
                this@BiometricAuthenticatorImpl.login?.let {
                    try {
                        clearKey(it)
                    } catch (ignored: Exception) {
                        authenticatorListener?.onAuthenticatedKeyRemoveError()
                    }
                }
                if (cancelErrorCodes.contains(errorCode))
                    authenticatorListener?.onAuthenticationCancelled()
                else
                    authenticatorListener?.onAuthenticationError(errString.toString())
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                val cryptoObject = result.cryptoObject
                // The prompt is always started with a Signature crypto object, so both values are
                // expected to be present here.
                val signature = cryptoObject!!.signature!!
                try {
                    prompt = null
                    val keyData = generatePublicKeyData(login)
                    val salt = generateSalt()
                    // The signed payload is the UTF-8 bytes of the salt; the receiver needs the
                    // same salt and encoding to verify it.
                    signature.update(salt.toByteArray(Charset.forName("UTF-8")))
                    val encodedSignature =
                        Base64.encodeToString(signature.sign(), Base64.URL_SAFE)
                    authenticatorListener?.onNewAuthenticationKeyAdded(
                        keyData,
                        salt,
                        encodedSignature
                    )
                } catch (e: Exception) {
                    login?.let {
                        try {
                            clearKey(it)
                            authenticatorListener?.onNewAuthenticationKeyAddError()
                        } catch (ignored: Exception) {
                            authenticatorListener?.onAuthenticatedKeyRemoveError()
                        }
                    }
                }
            }

            override fun onAuthenticationFailed() {
            }
        }

    /**
     * Callback for sign-in with an existing key; unlike enrolment, an error here keeps the key.
     */
    private val biometricListener: BiometricPrompt.AuthenticationCallback =
        object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                activity = null
                prompt = null
                if (cancelErrorCodes.contains(errorCode))
                    authenticatorListener?.onAuthenticationCancelled()
                else
                    authenticatorListener?.onAuthenticationError(errString.toString())
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                val cryptoObject = result.cryptoObject
                val signature = cryptoObject!!.signature!!
                try {
                    activity = null
                    // Uses the salt passed to startAuthenticationWithSalt when present, otherwise
                    // a newly generated one, and reports whichever was signed.
                    val usedSalt = salt ?: generateSalt()
                    signature.update(usedSalt.toByteArray(Charset.forName("UTF-8")))
                    val encodedSignature =
                        Base64.encodeToString(
                            signature.sign(),
                            Base64.URL_SAFE
                        )
                    prompt = null
                    salt = null
                    authenticatorListener?.onAuthenticationSucceed(
                        login,
                        usedSalt,
                        encodedSignature
                    )
                } catch (e: SignatureException) {
                    // activity was cleared above, so this retry branch only runs if sign() throws
                    // before that assignment finishes.
                    if (canRetry && activity != null) {
                        canRetry = false
                        startAuthentication(activity!!, login)
                        // Runs after startAuthentication has assigned a new prompt, so that new
                        // prompt reference is dropped and stopAuthentication cannot cancel it.
                        prompt = null
                    } else {
                        prompt = null
                        authenticatorListener?.onAuthenticationError(e.toString())
                    }
                }
            }

            override fun onAuthenticationFailed() {
            }

        }

    private fun showPrompt(
        activity: FragmentActivity,
        authenticationCallback: BiometricPrompt.AuthenticationCallback,
        signature: Signature
    ) {
        val builder = BiometricPrompt.PromptInfo.Builder()
            .setTitle(context.getString(R.string.biometric_title))
            .setSubtitle(context.getString(R.string.biometric_description))
            .setConfirmationRequired(false)
            .setNegativeButtonText(context.getText(R.string.biometric_negatice_btn))
        val promptInfo = builder.build()
        val cryptoObject: BiometricPrompt.CryptoObject = BiometricPrompt.CryptoObject(signature)
        // Callbacks are posted to the main looper so listeners can touch UI directly.
        val executor: Executor = object : Executor {
            private val handler: Handler = Handler(Looper.getMainLooper())
            override fun execute(command: Runnable) {
                handler.post(command)
            }
        }
        // The prompt is kept in a field so stopAuthentication can cancel it.
        prompt = BiometricPrompt(activity, executor, authenticationCallback)
        prompt!!.authenticate(promptInfo, cryptoObject)
    }

    private fun createKeyPair() {
        try {
            generatePairKey(login)
        } catch (e: Exception) {
            // Known key-generation failures delete the partial key; any other exception is passed
            // on as a plain error.
            when (e) {
                is NoSuchProviderException, is NoSuchAlgorithmException, is InvalidAlgorithmParameterException, is InvalidKeySpecException,
                is CertificateException, is KeyStoreException, is IOException, is SecurityException -> {
                    try {
                        clearKey(login!!)
                        authenticatorListener?.onNewAuthenticationKeyAddError()
                    } catch (ignored: Exception) {
                        authenticatorListener?.onAuthenticatedKeyRemoveError()
                    }
                }
                else -> {
                    authenticatorListener?.onAuthenticationError(e.toString())
                }
            }
        }
    }

    override fun stopAuthentication() {
        prompt?.cancelAuthentication()
    }

    override fun removeAuthenticatedUser(login: String) {
        try {
            clearKey(login)
            authenticatorListener?.onAuthenticatedKeyRemoved()
        } catch (e: Exception) {
            authenticatorListener?.onAuthenticatedKeyRemoveError()
        }
    }

    override fun removeAllUsers() {
        try {
            clearKeys()
            authenticatorListener?.onAllAuthenticatedKeysRemoved()
        } catch (e: Exception) {
            authenticatorListener?.onAllAuthenticatedKeysRemoveError()
        }
    }

    override fun addNewAuthenticatedUser(
        fragmentActivity: FragmentActivity,
        login: String
    ) {
        // The first activity is kept until a callback clears it; a later call with another
        // activity does not replace it.
        if (activity == null)
            activity = fragmentActivity
        try {
            this.login = login
            try {
                // Any earlier key for this login is removed first so enrolment always starts from
                // a new key pair; a removal failure is reported but does not stop enrolment.
                clearKey(this.login!!)
            } catch (ex: Exception) {
                authenticatorListener?.onAuthenticatedKeyRemoveError()
            }
            // createKeyPair reports its own errors and does not rethrow, so getSignature still
            // runs after a failed generation.
            createKeyPair()
            val signature = getSignature(this.login!!)
            showPrompt(
                fragmentActivity,
                initialBiometricListener, signature
            )
        } catch (e: Exception) {
            when (e) {
                is NoSuchAlgorithmException, is CertificateException, is KeyStoreException, is IOException, is SecurityException -> {
                    try {
                        clearKey(this.login!!)
                        authenticatorListener?.onAuthenticationError(context.getString(R.string.key_prepare_error))
                    } catch (ignored: Exception) {
                        authenticatorListener?.onAuthenticatedKeyRemoveError()
                    }
                }
                is UnrecoverableKeyException, is InvalidKeyException -> {
                    try {
                        clearKey(this.login!!)
                        authenticatorListener?.onAuthenticationInvalidKeyError()
                    } catch (ignored: Exception) {
                        authenticatorListener?.onAuthenticatedKeyRemoveError()
                    }
                }
                else -> {
                    authenticatorListener?.onAuthenticationError(e.toString())
                }
            }
        }
    }

    override fun startAuthenticationWithSalt(
        fragmentActivity: FragmentActivity,
        login: String?,
        salt: String
    ) {
        this.salt = salt
        // The stored salt is cleared after a successful sign-in, so later sign-ins use a new one.
        return startAuthentication(fragmentActivity, login)
    }

    override fun startAuthentication(fragmentActivity: FragmentActivity, login: String?) {
        if (null == activity)
            activity = fragmentActivity
        try {
            this.login = login
            val signature = getSignature(login)
            showPrompt(
                fragmentActivity,
                biometricListener,
                signature
            )
        } catch (e: Exception) {
            when (e) {
                is NoSuchAlgorithmException, is CertificateException, is KeyStoreException, is IOException, is SecurityException -> {
                    // With a null login there is nothing to delete and no listener call is made
                    // for these exceptions.
                    if (login != null) {
                        try {
                            clearKey(login)
                            authenticatorListener?.onAuthenticationError(context.getString(R.string.key_prepare_error))
                        } catch (ignored: Exception) {
                            authenticatorListener?.onAuthenticatedKeyRemoveError()
                        }
                    }
                }
                is UnrecoverableKeyException, is InvalidKeyException -> {
                    authenticatorListener?.onAuthenticationInvalidKeyError()
                }
                else -> {
                    authenticatorListener?.onAuthenticationError(e.toString())
                }
            }
        }
    }

    private fun canBiometricAuth(): Boolean {
        return BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
    }

    /**
     * Rooted devices are rejected unless isDebugMode is true.
     */
    override fun canAddBiometric(isDebugMode: Boolean): Boolean {
        val isDeviceRooted = isDeviceRooted()
        if (isDeviceRooted && !isDebugMode)
            return false
        val canAuthenticate = BiometricManager.from(context).canAuthenticate()
        // NO_BIOMETRICS still allows adding, since the user can enrol a biometric before
        // confirming.
        return canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS ||
            canAuthenticate == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
    }

    override fun isAuthenticationAvailable(isDebugMode: Boolean): Boolean {
        val isDeviceRooted = isDeviceRooted()
        if (isDeviceRooted && !isDebugMode)
            return false
        return canBiometricAuth()
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun isAuthenticationEnabled(login: String, isDebugMode: Boolean): CheckAuthenticatorResult {
        if (!isAuthenticationAvailable(isDebugMode)) return CheckAuthenticatorResult.AUTHENTICATOR_NOT_AVAILABLE
        // Always true on supported API levels; the KeyguardManager check runs unconditionally in
        // practice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            val keyManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
            if (keyManager == null || !keyManager.isKeyguardSecure) {
                return CheckAuthenticatorResult.AUTHENTICATOR_KEYGUARD_INSECURE
            }
        }
        try {
            // false means the key for this login is missing or unusable, which differs from an
            // exception thrown while checking.
            val keyRes = checkKeyPair(login)
            if (!keyRes)
                return CheckAuthenticatorResult.AUTHENTICATOR_KEY_LOST
        } catch (e: Exception) {
            e.printStackTrace()
            return CheckAuthenticatorResult.AUTHENTICATOR_ERROR
        }
        return CheckAuthenticatorResult.AUTHENTICATOR_ENABLED
    }
}
