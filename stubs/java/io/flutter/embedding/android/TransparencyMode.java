// Stand-in for the Flutter embedding, which is not served: whether the Flutter view lets the
// views behind it show through (FlutterFragment gives its view no background when transparent).
package io.flutter.embedding.android;

public enum TransparencyMode {
    opaque,
    transparent
}
