/*
 * Hosts Flutter in a fragment activity, registering the generated plugins and then adding
 * NativeDataSourcePlugin whenever the engine is configured.
 */
package ru.raltenor.ux.flutter

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

import ru.raltenor.plugin.NativeDataSourcePlugin

class IbFlutterActivity : FlutterFragmentActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        flutterEngine.plugins.add(NativeDataSourcePlugin())
    }
}
