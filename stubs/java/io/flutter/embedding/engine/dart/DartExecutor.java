// Stand-in for the Flutter embedding, which is not served: only the members this app calls, plus
// the hooks a test needs. There is no Dart VM: executeDartEntrypoint only marks the engine as
// running. Calls the platform sends to Dart are recorded and answered by a handler a test sets
// with setDartHandler (notImplemented when there is none, as for a Dart side that does not listen);
// invokeFromDart plays a Dart call into the platform handler of a channel.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    private static final String TAG = "DartExecutor";

    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final List<SentMessage> sentToDart = new ArrayList<>();
    private final List<Runnable> sentListeners = new CopyOnWriteArrayList<>();
    private DartEntrypoint entrypoint;
    private boolean destroyed;

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (entrypoint != null) {
            Log.w(TAG, "Attempted to run a DartExecutor that is already running.");
            return;
        }
        entrypoint = dartEntrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null && !destroyed;
    }

    @Override
    public void sendToDart(String channel, MethodCall call, MethodChannel.Result reply) {
        if (destroyed) {
            Log.w(TAG, "Dropped " + call.method + " on " + channel + ": the engine is destroyed");
            return;
        }
        sentToDart.add(new SentMessage(channel, call));
        for (Runnable listener : sentListeners) {
            listener.run();
        }
        final MethodChannel.Result answer = once(channel, call, reply);
        final MethodChannel.MethodCallHandler dart = isExecutingDart() ? dartHandlers.get(channel) : null;
        if (dart == null) {
            answer.notImplemented();
        } else {
            dart.onMethodCall(call, answer);
        }
    }

    @Override
    public void setPlatformHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    /**
     * Plays a call as if the Dart side had sent it on the channel; the platform handler answers
     * through result (notImplemented when no handler listens on the channel).
     */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        final MethodCall call = new MethodCall(method, arguments);
        final MethodChannel.Result answer = once(channel, call, result);
        final MethodChannel.MethodCallHandler handler = destroyed ? null : platformHandlers.get(channel);
        if (handler == null) {
            answer.notImplemented();
        } else {
            handler.onMethodCall(call, answer);
        }
    }

    /** Whether a platform handler listens on the channel. */
    public boolean hasPlatformHandler(String channel) {
        return platformHandlers.containsKey(channel);
    }

    /** Sets (or, with null, clears) what the Dart side answers to calls sent on the channel. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    /** Every call sent to the Dart side so far, oldest first. */
    public List<SentMessage> getMessagesSentToDart() {
        return Collections.unmodifiableList(sentToDart);
    }

    /** The calls sent to the Dart side on one channel, oldest first. */
    public List<MethodCall> getCallsSentToDart(String channel) {
        final List<MethodCall> calls = new ArrayList<>();
        for (SentMessage message : sentToDart) {
            if (message.channel.equals(channel)) {
                calls.add(message.call);
            }
        }
        return calls;
    }

    /** Runs listener after each call sent to the Dart side (used by FlutterFragment to redraw). */
    public void addSentListener(Runnable listener) {
        sentListeners.add(listener);
    }

    public void removeSentListener(Runnable listener) {
        sentListeners.remove(listener);
    }

    /** Called by FlutterEngine.destroy: drops the handlers; later messages go nowhere. */
    public void destroy() {
        destroyed = true;
        platformHandlers.clear();
        dartHandlers.clear();
        sentListeners.clear();
    }

    /** A reply that may be given once; null when the sender wants none. */
    private static MethodChannel.Result once(final String channel, final MethodCall call,
                                             final MethodChannel.Result target) {
        return new MethodChannel.Result() {
            private boolean replied;

            private void check() {
                if (replied) {
                    throw new IllegalStateException("Reply already submitted for " + call.method + " on " + channel);
                }
                replied = true;
            }

            @Override
            public void success(Object result) {
                check();
                if (target != null) {
                    target.success(result);
                }
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                check();
                if (target != null) {
                    target.error(errorCode, errorMessage, errorDetails);
                }
            }

            @Override
            public void notImplemented() {
                check();
                if (target != null) {
                    target.notImplemented();
                }
            }
        };
    }

    public static class DartEntrypoint {

        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }

    public static final class SentMessage {

        public final String channel;
        public final MethodCall call;

        SentMessage(String channel, MethodCall call) {
            this.channel = channel;
            this.call = call;
        }

        @Override
        public String toString() {
            return channel + ": " + call;
        }
    }
}
