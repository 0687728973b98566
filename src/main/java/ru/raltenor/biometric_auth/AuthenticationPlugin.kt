/*
 * Bridges a Flutter method channel to the native biometric and PIN authenticators. Each call
 * enters onMethodCall, which refuses it unless an activity is attached and started, then branches
 * on the method name. Flows that show a prompt or remove a key park the channel result in
 * pendingResult, and the shared authListener answers it once and clears it. The lifecycle observer
 * tracks whether the activity is started, and onStop cancels a running prompt and fails the
 * waiting result. Attaching to an activity builds the channel and observer, detaching (also for
 * configuration changes) tears them down in release, and onAttachedToEngine must run first because
 * onAttachedToActivity reads its messenger.
 */
package ru.raltenor.biometric_auth

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.raltenor.biometric_auth.biometric.BiometricAuthListener
import ru.raltenor.biometric_auth.biometric.BiometricAuthenticator
import ru.raltenor.biometric_auth.biometric.BiometricAuthenticatorImpl
import ru.raltenor.biometric_auth.biometric.CheckAuthenticatorResult
import ru.raltenor.biometric_auth.helper.clearKeys
import ru.raltenor.biometric_auth.helper.isDeviceRooted
import ru.raltenor.biometric_auth.pin.PinAuthenticator
import ru.raltenor.biometric_auth.pin.PinAuthenticatorImpl

// Names of Methods
const val CHECK_ROOT = "check_root_method"
/**
 * onMethodCall's when matches literal strings equal to these values, and only its pending-flow
 * check reads the constants, so renaming a value here leaves dispatch unchanged.
 */
const val CAN_ADD_BIOMETRIC_AUTH = "can_add_biometric_auth"
const val CHECK_BIOMETRIC_AUTHENTICATION_ENABLE = "check_biometric_authentication_enable"
const val CHECK_BIOMETRIC_AUTHENTICATION_AVAILABLE = "check_biometric_authentication_available"
const val ADD_NEW_PIN = "add_new_pin"
const val LOGIN = "login"

const val ADD_NEW_AUTHENTICATED_USER = "add_authenticated_user"
const val REMOVE_AUTHENTICATED_USER = "remove_authenticated_user"

const val AUTHENTICATE_USER = "authenticate_user"
const val AUTHENTICATE_USER_WITH_SALT = "authenticate_user_with_salt"

const val AUTHENTICATE_PIN = "authenticate_pin"
const val AUTHENTICATE_PIN_WITH_SALT = "authenticate_pin_with_salt"

const val CLEAR_USER_DATA = "clear_user_data"


//Names for parameters
const val PARAMETER_PIN = "parameter_pin"
/**
 * Keys expected in the call's argument map; the plugin reads them through its own private copies
 * in the companion object.
 */
const val PARAMETER_LOGIN= "parameter_login"
const val PARAMETER_SALT = "parameter_salt"
const val PARAMETER_DEBUG = "parameter_debug"

//Names of fields for answer messages
const val PUB_KEY = "pub_key"
/**
 * These three match the keys in the maps sent back for new keys, PIN results and authentication
 * results.
 */
const val SIGNATURE = "signature"
const val SALT = "salt"

//Names of answer messages

const val AUTHENTICATOR_NOT_AVAILABLE_CODE = "-1"
const val AUTHENTICATOR_KEYGUARD_INSECURE_CODE = "-2"
const val AUTHENTICATOR_ERROR_CODE = "-3"
const val AUTHENTICATOR_KEY_LOST_CODE = "-4"
const val AUTHENTICATOR_USER_ADD_ERROR_CODE = "-5"
const val AUTHENTICATOR_USER_REMOVE_ERROR_CODE = "-6"
const val AUTHENTICATOR_FAILED_CODE = "-7"
const val AUTHENTICATOR_ACTIVITY_NOT_INITIALIZE_CODE = "-8"
const val AUTHENTICATOR_ATTEMPTS_OVERHEAD_CODE = "-9"
const val ADD_PIN_ERROR_CODE = "-10"
const val AUTHENTICATOR_CANCEL_CODE = "-11"




// Name of method channel
const val METHOD_CHANNEL_NAME = "flutter_local_authentication"

/**
 * Handles channel calls for exactly one attached activity; all channel replies and listener
 * callbacks here assume the main thread, which is why add_new_pin switches back to
 * Dispatchers.Main.
 */
class AuthenticationPlugin : MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {
    companion object {
        private const val PARAMETER_PIN = "parameter_pin"
        private const val PARAMETER_SALT = "parameter_salt"
        private const val PARAMETER_LOGIN = "parameter_login"
        private const val PARAMETER_DEBUG = "parameter_debug"
        private const val CHANNEL_NAME = "flutter_local_authentication"

        /**
         * Same value as AUTHENTICATOR_ERROR_CODE; used for generic failures, lifecycle
         * cancellation and refused overlapping flows.
         */
        private const val AUTHENTICATOR_ERROR = "-3"
    }

    private val TAG = AuthenticationPlugin::class.simpleName

    /**
     * Non-null only between setupChannel and release; pluginBinding instead lives from engine
     * attach to engine detach.
     */
    private var channel: MethodChannel? = null
    private var pluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    private var activity: FragmentActivity? = null
    /**
     * Holds only the authenticator of a running add or authenticate flow, so onStop and release
     * can stop its prompt.
     */
    private var authenticator: BiometricAuthenticator? = null
    /**
     * At most one result waits for a listener callback; each callback answers it and sets it back
     * to null, so a result is never answered twice.
     */
    private var pendingResult: MethodChannel.Result? = null
    /**
     * Set only by the observer; while false every channel call is answered with "-8".
     */
    private var activityStarted: Boolean = false
    private var lifecycle: Lifecycle? = null

    /**
     * Only onStart and onStop carry logic; the other overrides are empty.
     */
    private val activityLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
        }

        override fun onStart(owner: LifecycleOwner) {
            activityStarted = true
        }

        override fun onResume(owner: LifecycleOwner) {
        }

        override fun onPause(owner: LifecycleOwner) {
        }

        // A stopped activity cannot keep showing the prompt, so the flow is cancelled and the
        // waiting call gets "-3" rather than no answer at all.
        override fun onStop(owner: LifecycleOwner) {
            activityStarted = false
            authenticator?.stopAuthentication()
            authenticator = null
            pendingResult?.error(AUTHENTICATOR_ERROR, null, null)
            pendingResult = null
        }

        override fun onDestroy(owner: LifecycleOwner) {
        }
    }

    /**
     * Every callback uses the safe call on pendingResult, so a callback arriving after the result
     * was answered, for example after onStop, does nothing.
     */
    private val authListener = object : BiometricAuthListener {
        // Replies with a map keyed "login", "salt" and "signature"; login may be null, as the
        // listener signature allows.
        override fun onAuthenticationSucceed(login: String?, salt: String, signature: String) {
            pendingResult?.success(
                mapOf(
                    "login" to login,
                    "salt" to salt,
                    "signature" to signature
                )
            )
            pendingResult = null
            authenticator = null
        }

        // Same shape as a successful login except that the first key is "pub_key" carrying the new
        // key data.
        override fun onNewAuthenticationKeyAdded(keyData: String, salt: String, signature: String) {
            pendingResult?.success(
                mapOf(
                    "pub_key" to keyData,
                    "salt" to salt,
                    "signature" to signature
                )
            )
            pendingResult = null
            authenticator = null
        }

        // Unlike the other errors this keeps the authenticator; the result is answered once and
        // cleared, so a later callback for the same flow finds nothing to reply to.
        override fun onAttemptpsOverheadError() {
            pendingResult?.error("-9", null, null)
            pendingResult = null
            // no authenticator cleaning, just notice.
        }

        override fun onNewAuthenticationKeyAddError() {
            pendingResult?.error("-5", null, null)
            pendingResult = null
            authenticator = null
        }

        override fun onAuthenticationInvalidKeyError() {
            pendingResult?.error("-4", null, null)
            pendingResult = null
            authenticator = null
        }

        override fun onAuthenticationCancelled() {
            pendingResult?.error("-11", null, null)
            pendingResult = null
            authenticator = null
        }

        override fun onAuthenticationError(message: String) {
            pendingResult?.error(AUTHENTICATOR_ERROR, null, null)
            pendingResult = null
            authenticator = null
        }

        // The removal callbacks leave authenticator untouched because the
        // remove_authenticated_user branch never stores one.
        override fun onAllAuthenticatedKeysRemoveError() {
            pendingResult?.error("-6", null, null)
            pendingResult = null
        }

        override fun onAllAuthenticatedKeysRemoved() {
            pendingResult?.success(true)
            pendingResult = null
        }

        override fun onAuthenticatedKeyRemoveError() {
            pendingResult?.error("-6", null, null)
            pendingResult = null
        }

        override fun onAuthenticatedKeyRemoved() {
            pendingResult?.success(true)
            pendingResult = null
        }

        override fun onAuthenticationFailed() {
            pendingResult?.error("-7", null, null)
            pendingResult = null
            authenticator = null
        }
    }

    /**
     * Checks run in order: activity state, then overlapping biometric flows, then dispatch by
     * method name.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // For example, a call arriving after onStop but before detachment finds activity set but
        // activityStarted false and gets "-8".
        if (activity == null || !activityStarted) {
            result.error("-8", null, null)
            return
        }

        // The system shows one prompt at a time, and a cancelled prompt's error reaches the newest
        // callback: a pending biometric flow answers its own call, so a second one is refused.
        if (pendingResult != null && call.method in listOf(ADD_NEW_AUTHENTICATED_USER, AUTHENTICATE_USER, AUTHENTICATE_USER_WITH_SALT)) {
            result.error(AUTHENTICATOR_ERROR, null, null)
            return
        }

        when (call.method) {
            "check_biometric_authentication_available" -> {
                // Arguments are cast to a map without checks, so a call without a map or without
                // the debug key throws before any reply is sent.
                val debug = getDebugParameter(call.arguments as Map<String, Any>)
                result.success(
                    createBiometricAuthenticator(activity!!.applicationContext).isAuthenticationAvailable(
                        debug
                    )
                )
            }
            "can_add_biometric_auth" -> {
                val authenticator = createBiometricAuthenticator(activity!!.applicationContext)
                result.success(
                    authenticator.canAddBiometric(getDebugParameter(call.arguments as Map<String, Any>))
                )
            }
            "check_biometric_authentication_enable" -> {
                val login = getLoginParameter(call.arguments as Map<String, Any>)
                val debug = getDebugParameter(call.arguments as Map<String, Any>)
                // Maps the check result onto channel replies: enabled gives true, not available
                // "-1", insecure keyguard "-2", lost key "-4" and any other error "-3".
                when (createBiometricAuthenticator(activity!!.applicationContext).isAuthenticationEnabled(
                    login,
                    debug
                )) {
                    CheckAuthenticatorResult.AUTHENTICATOR_ENABLED -> result.success(true)
                    CheckAuthenticatorResult.AUTHENTICATOR_NOT_AVAILABLE -> result.error(
                        "-1",
                        null,
                        null
                    )
                    CheckAuthenticatorResult.AUTHENTICATOR_KEYGUARD_INSECURE -> result.error(
                        "-2",
                        null,
                        null
                    )
                    CheckAuthenticatorResult.AUTHENTICATOR_KEY_LOST -> result.error(
                        "-4",
                        null,
                        null
                    )
                    CheckAuthenticatorResult.AUTHENTICATOR_ERROR -> result.error(
                        AUTHENTICATOR_ERROR,
                        null,
                        null
                    )
                }
            }
            "add_authenticated_user" -> {
                // The result is parked before the prompt starts because the listener may answer
                // while addNewAuthenticatedUser is still running.
                val login = getLoginParameter(call.arguments as Map<String, Any>)
                pendingResult = result
                val authenticator = createBiometricAuthenticator(activity!!.applicationContext)
                authenticator.setAuthenticatorListener(authListener)
                // Storing the authenticator lets onStop and release cancel the prompt; a new
                // biometric call is refused while this one is pending.
                this.authenticator = authenticator
                authenticator.addNewAuthenticatedUser(activity!!, login)
            }
            "add_new_pin" -> {
                // Reading the PIN happens on the calling thread, so a missing parameter throws
                // here rather than inside the coroutine.
                val pin = getPinParameter(call.arguments as Map<String, Any>)
                // Adding a PIN runs off the main thread on GlobalScope; both outcomes hop back to
                // Dispatchers.Main, since Flutter expects results on the platform thread.
                GlobalScope.launch {
                    try {
                        val authenticator = createPinAuthenticator(activity!!.applicationContext)
                        val newPin = authenticator.addPin(pin)
                        withContext(Dispatchers.Main) {
                            result.success(
                                mapOf(
                                    "pub_key" to newPin.first,
                                    "salt" to newPin.second.salt,
                                    "signature" to newPin.second.signature
                                )
                            )
                        }
                    } catch (ex: Exception) {
                        withContext(Dispatchers.Main) {
                            result.error("-10", ex.localizedMessage, null)
                        }
                    }
                }
            }
            "authenticate_pin" -> {
                // Runs synchronously on the calling thread and, unlike add_new_pin, has no
                // try/catch, so an exception from authenticatePin leaves this method without a
                // reply.
                val pin = getPinParameter(call.arguments as Map<String, Any>)
                val authenticator = createPinAuthenticator(activity!!.applicationContext)
                val newPin = authenticator.authenticatePin(pin)
                result.success(
                    mapOf(
                        "salt" to newPin.salt,
                        "signature" to newPin.signature
                    )
                )
            }
            "authenticate_pin_with_salt" -> {
                val pin = getPinParameter(call.arguments as Map<String, Any>)
                val salt = getSaltParameter(call.arguments as Map<String, Any>)
                val authenticator = createPinAuthenticator(activity!!.applicationContext)
                val newPin = authenticator.authenticatePinWithSalt(pin, salt)
                result.success(
                    mapOf(
                        "salt" to newPin.salt,
                        "signature" to newPin.signature
                    )
                )
            }
            "remove_authenticated_user" -> {
                // Not covered by the overlap check; a removal started while another flow waits
                // replaces pendingResult, and the earlier result is no longer reachable.
                pendingResult = result
                val login = getLoginParameter(call.arguments as Map<String, Any>)
                val authenticator = createBiometricAuthenticator(activity!!.applicationContext)
                authenticator.setAuthenticatorListener(authListener)
                // Answered through authListener with true on success or "-6" on failure.
                authenticator.removeAuthenticatedUser(login)
            }
            "authenticate_user" -> {
                val login = getLoginParameter(call.arguments as Map<String, Any>)
                // As with adding a user, the result and authenticator are stored before the prompt
                // starts so onStop can cancel it and fail the call.
                pendingResult = result
                val authenticator = createBiometricAuthenticator(activity!!.applicationContext)
                authenticator.setAuthenticatorListener(authListener)
                this.authenticator = authenticator
                authenticator.startAuthentication(activity!!, login)
            }
            "authenticate_user_with_salt" -> {
                val login = getLoginParameter(call.arguments as Map<String, Any>)
                val salt = getSaltParameter(call.arguments as Map<String, Any>)
                pendingResult = result
                val authenticator = createBiometricAuthenticator(activity!!.applicationContext)
                authenticator.setAuthenticatorListener(authListener)
                this.authenticator = authenticator
                // The salt from the call is passed through to the authenticator alongside the
                // login.
                authenticator.startAuthenticationWithSalt(activity!!, login, salt)
            }
            "check_root_method" -> {
                result.success(isDeviceRooted())
            }
            "clear_user_data" -> {
                clearKeys()
                result.success("")
            }
            else -> {
                // DO NOTHING
            }
        }
    }

    /**
     * Each getter casts without a check; a missing key or a value of another type throws.
     */
    private fun getLoginParameter(arguments: Map<String, Any>): String {
        return arguments[PARAMETER_LOGIN] as String
    }

    private fun getDebugParameter(arguments: Map<String, Any>): Boolean {
        return arguments[PARAMETER_DEBUG] as Boolean
    }

    private fun getSaltParameter(arguments: Map<String, Any>): String {
        return arguments[PARAMETER_SALT] as String
    }

    private fun getPinParameter(arguments: Map<String, Any>): String {
        return arguments[PARAMETER_PIN] as String
    }

    /**
     * A fresh instance per call, so the only instance the plugin keeps is the one saved in the
     * authenticator field.
     */
    private fun createBiometricAuthenticator(context: Context): BiometricAuthenticator {
        return BiometricAuthenticatorImpl(context = context)
    }

    private fun createPinAuthenticator(context: Context): PinAuthenticator {
        return PinAuthenticatorImpl(context = context)
    }

    /**
     * The cast throws if the host activity is not a FragmentActivity, which the biometric prompt
     * needs.
     */
    private fun setupChannel(messenger: BinaryMessenger, activityPluginBinding: ActivityPluginBinding) {
        channel = MethodChannel(messenger, CHANNEL_NAME)
        channel!!.setMethodCallHandler(this)
        activity = activityPluginBinding.activity as FragmentActivity
        val lifecycle: Lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(activityPluginBinding)
        this.lifecycle = lifecycle
        // Lifecycle observers receive the events up to the current state when added, so an already
        // started activity sets activityStarted at once.
        lifecycle.addObserver(activityLifecycleObserver)
    }

    /**
     * The prompt is stopped before the observer is removed, since onStop will no longer fire once
     * the observer is gone.
     */
    private fun release() {
        authenticator?.stopAuthentication()
        authenticator = null
        // Requires setupChannel to have run; calling release twice without reattaching throws
        // here.
        lifecycle!!.removeObserver(activityLifecycleObserver)
        lifecycle = null
        channel?.setMethodCallHandler(null)
        channel = null
        activity = null
        activityStarted = false
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        pluginBinding = binding
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        pluginBinding = null
    }

    /**
     * Depends on onAttachedToEngine having stored pluginBinding; otherwise the non-null assertion
     * throws.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        setupChannel(pluginBinding!!.binaryMessenger, binding)
    }

    /**
     * A configuration change fully releases the channel and observer;
     * onReattachedToActivityForConfigChanges then rebuilds them for the new activity.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        release()
    }
}
