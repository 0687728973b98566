// Stand-in for the Flutter embedding, which is not served: only the members this app calls. A
// plugin that FlutterEngine tells about the activity its FlutterFragment/FlutterFragmentActivity
// runs in.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
