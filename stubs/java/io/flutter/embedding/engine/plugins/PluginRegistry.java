// Stand-in for the Flutter embedding, which is not served: only the members this app calls; the
// plugins of one FlutterEngine (FlutterEngine.getPlugins()).
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {

    /** Attaches the plugin to the engine (and to its activity, if one is attached); a second plugin of the same class is ignored. */
    void add(FlutterPlugin plugin);
}
