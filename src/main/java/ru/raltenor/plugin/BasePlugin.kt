/*
 * Base class for Flutter plugins: when attached to the engine it opens a method channel under the
 * subclass's METHOD_CHANNEL_NAME and sends every call to handleMethodCall. When attached to an
 * activity it casts the host to BaseFragmentActivity, registers for activity results and adds
 * activityLifecycleObserver; detaching undoes each step, and config-change detach and reattach
 * take the same paths. Engine attachment must come first, since activity attachment reads
 * pluginBinding.
 */
package ru.raltenor.plugin

import android.content.Intent

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.FlutterLifecycleAdapter
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

import ru.raltenor.ux.base.BaseFragmentActivity

/**
 * Error code that the default handleMethodCall sends back to Dart.
 */
const val METHOD_NOT_IMPLEMENTED_ERROR_CODE = "0"

abstract class BasePlugin :
    FlutterPlugin,
    MethodCallHandler,
    ActivityAware,
    PluginRegistry.ActivityResultListener {
    var channel: MethodChannel? = null
    private var pluginBinding: FlutterPlugin.FlutterPluginBinding? = null
    private var activityBinding: ActivityPluginBinding? = null
    private var lifecycle: Lifecycle? = null
    var activity: BaseFragmentActivity? = null
    /**
     * Empty by default, so it reacts to no lifecycle event; subclasses override it, and it is
     * added in attachActivity and removed in detachActivity.
     */
    open val activityLifecycleObserver: DefaultLifecycleObserver = object : DefaultLifecycleObserver {
    }
    
    var result: Result? = null

    abstract val METHOD_CHANNEL_NAME: String

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        pluginBinding = binding
        channel = MethodChannel(binding.binaryMessenger, METHOD_CHANNEL_NAME)
        channel!!.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        pluginBinding = null
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        handleMethodCall(call, result)
    }

    /**
     * Subclasses override this to dispatch on call.method; otherwise a call to "foo" gets error
     * "0" with message "Method foo is not implemented in platform".
     */
    open fun handleMethodCall(call: MethodCall, result: Result) {
        result.error(
            METHOD_NOT_IMPLEMENTED_ERROR_CODE, "Method ${call.method} is not implemented " +
                "in platform", null,
        )
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Throws if onAttachedToEngine has not yet set pluginBinding.
        attachActivity(pluginBinding!!.binaryMessenger, binding)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity()
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        detachActivity()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ): Boolean {
        // Returning false means this plugin did not consume the result.
        return false
    }

    private fun attachActivity(
        messenger: BinaryMessenger,
        activityBinding: ActivityPluginBinding,
    ) {
        this.activityBinding = activityBinding
        // Throws ClassCastException if the host activity is not a BaseFragmentActivity.
        activity = activityBinding.activity as BaseFragmentActivity
        activityBinding.addActivityResultListener(this)
        lifecycle = FlutterLifecycleAdapter.getActivityLifecycle(activityBinding)
        lifecycle!!.addObserver(activityLifecycleObserver)
    }

    private fun detachActivity() {
        // Throws if called without a prior attachActivity, as lifecycle is then null.
        lifecycle!!.removeObserver(activityLifecycleObserver)
        lifecycle = null
        activityBinding?.removeActivityResultListener(this)
        activityBinding = null
        activity = null
    }
}
