// Stand-in for the Flutter embedding, which is not served: only the members this app calls; a
// method name with its arguments, as it travels over a MethodChannel.
package io.flutter.plugin.common;

public final class MethodCall {

    public final String method;

    /** Dart values as Java objects: null, Boolean, Integer/Long, Double, String, List, Map, byte[]. */
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        if (method == null) {
            throw new IllegalArgumentException("Method name must not be null");
        }
        this.method = method;
        this.arguments = arguments;
    }

    @Override
    public String toString() {
        return method + (arguments == null ? "" : " " + arguments);
    }
}
