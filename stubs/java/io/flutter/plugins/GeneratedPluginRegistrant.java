// Stand-in for the registrant the Flutter tool generates from the Dart module's plugin list (the
// module is not part of this project): it registers the two Flutter plugins whose Android side is
// in this tree, biometric_auth (channel flutter_local_authentication) and flutterfilepicker
// (channel flutter_file_picker). Every new FlutterEngine calls it.
package io.flutter.plugins;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import ru.raltenor.biometric_auth.AuthenticationPlugin;
import ru.raltenor.flutterfilepicker.FlutterFilePickerPlugin;

public final class GeneratedPluginRegistrant {

    private static final String TAG = "GeneratedPluginRegistrant";

    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        add(flutterEngine, new AuthenticationPlugin());
        add(flutterEngine, new FlutterFilePickerPlugin());
    }

    private static void add(FlutterEngine flutterEngine, FlutterPlugin plugin) {
        try {
            flutterEngine.getPlugins().add(plugin);
        } catch (Exception e) {
            Log.e(TAG, "Error registering plugin " + plugin.getClass().getName(), e);
        }
    }
}
