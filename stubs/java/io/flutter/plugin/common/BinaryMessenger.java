// Stand-in for the Flutter embedding, which is not served: only what MethodChannel needs. The
// stand-in has no Dart VM and no codec, so messages travel as MethodCall objects instead of
// encoded bytes; DartExecutor is the one implementation.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Sends a call from the platform side to the Dart side of a channel; reply may be null. */
    void sendToDart(String channel, MethodCall call, MethodChannel.Result reply);

    /** Sets (or, with null, clears) the platform handler that receives the Dart calls of a channel. */
    void setPlatformHandler(String channel, MethodChannel.MethodCallHandler handler);
}
