// Stand-in for the Flutter embedding, which is not served: only the members this app calls. A
// named channel over a BinaryMessenger: invokeMethod sends to the Dart side, and calls from the
// Dart side reach the handler given to setMethodCallHandler.
package io.flutter.plugin.common;

public class MethodChannel {

    private static final String TAG = "MethodChannel";

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        if (messenger == null || name == null) {
            throw new IllegalArgumentException("Messenger and channel name are required");
        }
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.sendToDart(name, new MethodCall(method, arguments), callback);
    }

    /**
     * A handler that throws answers the call with error("error", message, null), so one failing
     * call does not take the platform thread down.
     */
    public void setMethodCallHandler(final MethodCallHandler handler) {
        if (handler == null) {
            messenger.setPlatformHandler(name, null);
            return;
        }
        messenger.setPlatformHandler(name, new MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, Result result) {
                try {
                    handler.onMethodCall(call, result);
                } catch (RuntimeException e) {
                    io.flutter.Log.e(TAG + "#" + name, "Failed to handle method call " + call.method, e);
                    result.error("error", e.getMessage(), null);
                }
            }
        });
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** Exactly one of the three is called once per call. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
