/*
 * Serves the "ib/nativeNavigation" channel. A nativePop call triggers the activity's back press,
 * and calls made with no activity, or with other names, go to BasePlugin.
 */
package ru.raltenor.plugin

import android.content.Intent

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class NativeNavigationPlugin : BasePlugin() {
    override val METHOD_CHANNEL_NAME: String
        get() = "ib/nativeNavigation"

    override fun handleMethodCall(
        call: MethodCall,
        result: MethodChannel.Result
    ) {
        // With no activity, even nativePop is passed to the base handler.
        if (activity == null) {
            super.handleMethodCall(call, result)
            return
        }
        when (call.method) {
            HANDLE_NATIVE_POP -> activity!!.onBackPressed()
            else -> super.handleMethodCall(call, result)
        }
    }

    /**
     * It returns false for every request code, so this plugin claims no activity result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return false
    }
}
