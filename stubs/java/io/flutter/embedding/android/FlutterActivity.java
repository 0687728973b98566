// Stand-in for the Flutter embedding, which is not served: the app only tests whether a host
// activity is a FlutterActivity (flutterfilepicker, FilePickerDelegate); no screen of the app is one.
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
