package ru.raltenor.plugin

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import ru.raltenor.base.receiver.BaseBroadcastReceiver
import ru.raltenor.receiver.ConfirmationCode
import ru.raltenor.receiver.SMSReceiver
import ru.raltenor.utils.project.Logger
import ru.raltenor.utils.project.ParserUtils

/**
 * Data the Dart pages read from the native app (accounts, user info, tickets, PDF, SMS code, ...).
 * Each call runs as a coroutine of the host's lifecycle; the method dispatch is in
 * NativeDataSourcePluginHandleMethodCallClosure.
 */
class NativeDataSourcePlugin : BasePlugin() {
    override val METHOD_CHANNEL_NAME: String
        get() = "ib/nativeDataSource"

    /**
     * Provider of the SBP client app that hands out its ticket (same values as CommitQrWidget).
     */
    val APAY_AUTHORITY = "content://ru.raltenor.sbp_client.AUTH_PROVIDER"
    val TICKET_COLUMN = "TICKET_COLUMN_NAME"

    /**
     * Date of the SMS the Dart side asked to fill (FILL_SMS); only a code of that SMS answers the
     * stored result.
     */
    var dateSendSms: String? = null

    /**
     * Null outside the host's created..destroyed span; calls then get LIFECYCLE_ERROR_CODE.
     */
    private var scope: CoroutineScope? = null

    private var smsContext: Context? = null

    /**
     * A call that fails is logged and left unanswered; it does not take the app down.
     */
    private val failureHandler = CoroutineExceptionHandler { _, error ->
        Logger.e(TAG, "Method call failed", error)
    }

    private val smsReceiver = object : BaseBroadcastReceiver() {
        override fun onReceiveHelper(context: Context, intent: Intent) {
            if (SMSReceiver.ACTION_SMS_WITH_CODE == intent.action) {
                onSmsCode(intent.getStringExtra(SMSReceiver.EXTRA_CODE))
            }
        }
    }

    override val activityLifecycleObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            start()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            stop()
        }
    }

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val scope = scope
        if (scope == null) {
            result.error(LIFECYCLE_ERROR_CODE, LIFECYCLE_ERROR_DESCRIPTION, null)
            return
        }
        scope.launch(block = NativeDataSourcePluginHandleMethodCallClosure(this, call, result))
    }

    /**
     * The base answer (method not implemented), for methods the closure does not handle.
     */
    fun handleMethodCallBase(call: MethodCall, result: MethodChannel.Result) {
        super.handleMethodCall(call, result)
    }

    /**
     * The lifecycle observer is removed without onDestroy when the host detaches, so the scope and
     * the SMS receiver are released here too.
     */
    override fun onDetachedFromActivity() {
        stop()
        super.onDetachedFromActivity()
    }

    private fun start() {
        if (scope != null) {
            return
        }
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + failureHandler)
        val context = activity ?: return
        smsContext = context
        BaseBroadcastReceiver.registerReceiver(
            context, smsReceiver, IntentFilter(SMSReceiver.ACTION_SMS_WITH_CODE)
        )
    }

    private fun stop() {
        scope?.cancel()
        scope = null
        smsContext?.let { BaseBroadcastReceiver.unregisterReceiver(it, smsReceiver) }
        smsContext = null
    }

    /**
     * Answers a pending FILL_SMS call with the code when the SMS date matches dateSendSms; a code
     * of another SMS leaves the call waiting.
     */
    private fun onSmsCode(json: String?) {
        val pending = result ?: return
        val confirmation = try {
            ParserUtils.newGson().fromJson(json, ConfirmationCode::class.java)
        } catch (e: Exception) {
            null
        }
        if (confirmation == null) {
            result = null
            pending.error(SMS_ERROR_CODE, SMS_ERROR_DESCRIPTION, null)
            return
        }
        val date = dateSendSms
        if (date != null && confirmation.equalsDate(date)) {
            result = null
            pending.success(confirmation.code)
        }
    }

    companion object {
        private const val TAG = "NativeDataSourcePlugin"

        /**
         * Set when the Dart side asks to drop the native screen under it (NATIVE_REMOVE_PREVIOUS);
         * BaseFragment reads and clears it.
         */
        var popPreviousRouteFromFlutter: Boolean = false
    }
}
