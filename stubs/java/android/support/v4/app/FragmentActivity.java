// Stand-in for the old support library's FragmentActivity, which this build does not carry (the
// code runs on androidx). android-maps-extensions 2.4.0, served only as built against the support
// library, names it as the return type of Fragment.getActivity() in its SupportMapFragment's
// getContext(); the JVM loads the named class when it verifies that method, so without it
// SupportMapFragment cannot load. The app's map fragments override getContext(), and nothing
// creates this class.
package android.support.v4.app;

public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}
