// Stand-in for the Flutter embedding, which is not served: only the members this app calls, plus
// the wiring FlutterFragment/FlutterFragmentActivity use. No Dart VM is started: the engine holds a
// DartExecutor (the channels' messenger), the plugins added to it, and the activity its Flutter
// host runs in. As in the embedding, a new engine registers the generated plugins itself.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.flutter.Log;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class FlutterEngine {

    private static final String TAG = "FlutterEngine";

    private final DartExecutor dartExecutor = new DartExecutor();
    private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding =
            new FlutterPlugin.FlutterPluginBinding(dartExecutor);
    private final PluginRegistry registry = new PluginRegistry() {
        @Override
        public void add(FlutterPlugin plugin) {
            addPlugin(plugin);
        }
    };
    private Object activityHost;
    private Binding activityBinding;
    private boolean destroyed;

    public FlutterEngine(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is required");
        }
        GeneratedPluginRegistrant.registerWith(this);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return registry;
    }

    /** Detaches every plugin (from the activity first) and stops the messenger. */
    public void destroy() {
        if (destroyed) {
            return;
        }
        if (activityBinding != null) {
            detachFromActivity(activityHost);
        }
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
        dartExecutor.destroy();
        destroyed = true;
    }

    /**
     * Attaches the engine's ActivityAware plugins to the activity of a Flutter host (a
     * FlutterFragment or FlutterFragmentActivity). Only one host at a time: a new host takes the
     * engine over from the one attached before.
     */
    public void attachToActivity(Object host, Activity activity, Lifecycle lifecycle) {
        if (destroyed) {
            Log.w(TAG, "Attach to " + activity + " ignored: the engine is destroyed");
            return;
        }
        if (activityBinding != null) {
            detachFromActivity(activityHost);
        }
        activityHost = host;
        activityBinding = new Binding(activity, lifecycle);
        for (FlutterPlugin plugin : new ArrayList<>(plugins.values())) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
        }
    }

    /** Detaches the plugins from the activity, if host is the Flutter host attached now. */
    public void detachFromActivity(Object host) {
        if (activityBinding == null || host != activityHost) {
            return;
        }
        final List<FlutterPlugin> attached = new ArrayList<>(plugins.values());
        activityBinding = null;
        activityHost = null;
        for (FlutterPlugin plugin : attached) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
    }

    /** Hands an activity result to the plugins' listeners; true when one of them handled it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityBinding == null) {
            Log.w(TAG, "Activity result " + requestCode + " with no activity attached");
            return false;
        }
        boolean handled = false;
        for (io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener
                : new ArrayList<>(activityBinding.activityResultListeners)) {
            handled = listener.onActivityResult(requestCode, resultCode, data) || handled;
        }
        return handled;
    }

    /** Hands a permission result to the plugins' listeners; true when one of them handled it. */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityBinding == null) {
            Log.w(TAG, "Permission result " + requestCode + " with no activity attached");
            return false;
        }
        boolean handled = false;
        for (io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener
                : new ArrayList<>(activityBinding.permissionsResultListeners)) {
            handled = listener.onRequestPermissionsResult(requestCode, permissions, grantResults) || handled;
        }
        return handled;
    }

    private void addPlugin(FlutterPlugin plugin) {
        if (destroyed) {
            Log.w(TAG, "Plugin " + plugin + " not added: the engine is destroyed");
            return;
        }
        if (plugins.containsKey(plugin.getClass())) {
            Log.w(TAG, "Plugin " + plugin.getClass().getName() + " is already registered with this engine");
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (plugin instanceof ActivityAware && activityBinding != null) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
    }

    private static final class Binding implements ActivityPluginBinding {

        final Activity activity;
        final Lifecycle lifecycle;
        final List<io.flutter.plugin.common.PluginRegistry.ActivityResultListener> activityResultListeners =
                new ArrayList<>();
        final List<io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener> permissionsResultListeners =
                new ArrayList<>();

        Binding(Activity activity, Lifecycle lifecycle) {
            this.activity = activity;
            this.lifecycle = lifecycle;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        @Override
        public void addActivityResultListener(io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener) {
            activityResultListeners.add(listener);
        }

        @Override
        public void removeActivityResultListener(io.flutter.plugin.common.PluginRegistry.ActivityResultListener listener) {
            activityResultListeners.remove(listener);
        }

        @Override
        public void addRequestPermissionsResultListener(
                io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
            permissionsResultListeners.add(listener);
        }
    }
}
