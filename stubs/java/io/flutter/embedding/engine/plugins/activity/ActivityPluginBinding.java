// Stand-in for the Flutter embedding, which is not served: only the members this app calls. The
// activity a FlutterEngine is attached to, its lifecycle, and the result listeners of its plugins.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {

    Activity getActivity();

    /** The lifecycle of the Flutter host (the FlutterFragment, or the FlutterFragmentActivity). */
    Lifecycle getLifecycle();

    void addActivityResultListener(PluginRegistry.ActivityResultListener listener);

    void removeActivityResultListener(PluginRegistry.ActivityResultListener listener);

    void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);
}
