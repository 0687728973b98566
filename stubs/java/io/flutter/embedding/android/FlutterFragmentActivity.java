// Stand-in for the Flutter embedding, which is not served: only the members this app calls. A
// FragmentActivity that shows one FlutterFragment on a cached engine (withCachedEngine) or on an
// engine of its own, lets a subclass configure that engine, and hands back presses, activity and
// permission results on to the fragment and the engine's plugins.
package io.flutter.embedding.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterFragmentActivity extends FragmentActivity {

    static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";
    private static final String TAG_FLUTTER_FRAGMENT = "flutter_fragment";

    private FlutterEngine flutterEngine;
    private boolean ownsEngine;

    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId) {
        return new CachedEngineIntentBuilder(FlutterFragmentActivity.class, cachedEngineId);
    }

    /** Called once the engine is known and before the Flutter fragment is shown. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The engine is found before super.onCreate, which re-attaches a restored FlutterFragment.
        final String cachedEngineId = getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
        if (cachedEngineId != null) {
            flutterEngine = FlutterEngineCache.getInstance().get(cachedEngineId);
            if (flutterEngine == null) {
                throw new IllegalStateException("The requested cached FlutterEngine did not exist in the "
                        + "FlutterEngineCache: '" + cachedEngineId + "'");
            }
        } else {
            flutterEngine = new FlutterEngine(this);
            flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
            ownsEngine = true;
        }
        super.onCreate(savedInstanceState);
        configureFlutterEngine(flutterEngine);

        final FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (savedInstanceState == null) {
            final FlutterFragment fragment = cachedEngineId != null
                    ? FlutterFragment.withCachedEngine(cachedEngineId).build()
                    : new FlutterFragment();
            if (cachedEngineId == null) {
                fragment.setArguments(new Bundle());
            }
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), fragment, TAG_FLUTTER_FRAGMENT)
                    .commitNow();
        }
    }

    FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        final FlutterFragment fragment = flutterFragment();
        if (fragment != null) {
            fragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        flutterEngine.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        flutterEngine.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final FlutterFragment fragment = flutterFragment();
        if (fragment != null) {
            fragment.onNewIntent(intent);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        final FlutterFragment fragment = flutterFragment();
        if (fragment != null) {
            fragment.onPostResume();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        final FlutterFragment fragment = flutterFragment();
        if (fragment != null) {
            fragment.onUserLeaveHint();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        final FlutterFragment fragment = flutterFragment();
        if (fragment != null) {
            fragment.onTrimMemory(level);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ownsEngine) {
            flutterEngine.destroy();
        }
    }

    private FlutterFragment flutterFragment() {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FLUTTER_FRAGMENT);
        return fragment instanceof FlutterFragment ? (FlutterFragment) fragment : null;
    }

    public static class CachedEngineIntentBuilder {

        private final Class<? extends FlutterFragmentActivity> activityClass;
        private final String cachedEngineId;

        public CachedEngineIntentBuilder(Class<? extends FlutterFragmentActivity> activityClass, String engineId) {
            this.activityClass = activityClass;
            this.cachedEngineId = engineId;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass).putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId);
        }
    }
}
