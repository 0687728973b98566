// Stand-in for the Flutter embedding, which is not served: how a Flutter view would render. The
// stand-in renders no Flutter frames, so the value is only kept.
package io.flutter.embedding.android;

public enum RenderMode {
    surface,
    texture
}
