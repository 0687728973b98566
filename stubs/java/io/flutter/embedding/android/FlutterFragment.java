// Stand-in for the Flutter embedding, which is not served: only the members this app calls. A
// plain androidx Fragment: it attaches its engine's plugins to the host activity for as long as it
// is attached, hands activity and permission results to them, and shows a text view with the last
// call the native side sent to the (absent) Dart side instead of Flutter frames. Back asks the
// Dart navigator to pop ("popRoute" on flutter/navigation); when no Dart side answers, it pops the
// system navigator, that is, finishes the host activity.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterFragment extends Fragment implements ComponentCallbacks2 {

    /** The Flutter framework's navigation channel; "popRoute" asks the Dart navigator to go back. */
    static final String NAVIGATION_CHANNEL = "flutter/navigation";

    static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";
    static final String ARG_RENDER_MODE = "flutterview_render_mode";
    static final String ARG_TRANSPARENCY_MODE = "flutterview_transparency_mode";

    private FlutterEngine engine;
    private TextView pageView;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            showLastMessage();
        }
    };

    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder(engineId);
    }

    /** The engine this fragment runs on, once attached. */
    public FlutterEngine getFlutterEngine() {
        return engine;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        engine = findEngine();
        engine.attachToActivity(this, requireActivity(), getLifecycle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageView = new TextView(inflater.getContext());
        pageView.setGravity(Gravity.CENTER);
        final int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        pageView.setPadding(padding, padding, padding, padding);
        final String transparency = requireArguments().getString(ARG_TRANSPARENCY_MODE, TransparencyMode.opaque.name());
        pageView.setBackgroundColor(TransparencyMode.transparent.name().equals(transparency) ? Color.TRANSPARENT : Color.WHITE);
        pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        engine.getDartExecutor().addSentListener(refresh);
        showLastMessage();
        return pageView;
    }

    @Override
    public void onDestroyView() {
        if (engine != null) {
            engine.getDartExecutor().removeSentListener(refresh);
        }
        pageView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (engine != null) {
            engine.detachFromActivity(this);
        }
        super.onDetach();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (engine != null) {
            engine.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (engine != null) {
            engine.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onBackPressed() {
        if (engine == null) {
            return;
        }
        engine.getDartExecutor().sendToDart(NAVIGATION_CHANNEL, new MethodCall("popRoute", null),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        // The Dart navigator took the back press.
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        popSystemNavigator();
                    }

                    @Override
                    public void notImplemented() {
                        popSystemNavigator();
                    }
                });
    }

    /** Nothing to hand the intent to: the stand-in has no Dart route to open from it. */
    public void onNewIntent(Intent intent) {
    }

    /** Nothing to do: the stand-in draws no system UI overlays. */
    public void onPostResume() {
    }

    /** Nothing to do: the stand-in has no Dart heap to trim. */
    @Override
    public void onTrimMemory(int level) {
    }

    /** Nothing to do: no plugin of this app listens for the user leaving. */
    public void onUserLeaveHint() {
    }

    private void popSystemNavigator() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private FlutterEngine findEngine() {
        final String engineId = requireArguments().getString(ARG_CACHED_ENGINE_ID);
        if (engineId != null) {
            final FlutterEngine cached = FlutterEngineCache.getInstance().get(engineId);
            if (cached == null) {
                throw new IllegalStateException("The requested cached FlutterEngine did not exist in the "
                        + "FlutterEngineCache: '" + engineId + "'");
            }
            return cached;
        }
        final Activity activity = requireActivity();
        if (activity instanceof FlutterFragmentActivity) {
            return ((FlutterFragmentActivity) activity).getFlutterEngine();
        }
        throw new IllegalStateException("FlutterFragment has no engine: build it withCachedEngine");
    }

    private void showLastMessage() {
        if (pageView == null || engine == null) {
            return;
        }
        final List<DartExecutor.SentMessage> sent = engine.getDartExecutor().getMessagesSentToDart();
        final StringBuilder text = new StringBuilder("Flutter page (stand-in, no Dart VM)");
        if (!sent.isEmpty()) {
            text.append('\n').append(sent.get(sent.size() - 1));
        }
        pageView.setText(text);
    }

    public static class CachedEngineFragmentBuilder {

        private final String engineId;
        private RenderMode renderMode = RenderMode.surface;
        private TransparencyMode transparencyMode = TransparencyMode.opaque;

        protected CachedEngineFragmentBuilder(String engineId) {
            this.engineId = engineId;
        }

        public CachedEngineFragmentBuilder renderMode(RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        public CachedEngineFragmentBuilder transparencyMode(TransparencyMode transparencyMode) {
            this.transparencyMode = transparencyMode;
            return this;
        }

        public FlutterFragment build() {
            final FlutterFragment fragment = new FlutterFragment();
            final Bundle args = new Bundle();
            args.putString(ARG_CACHED_ENGINE_ID, engineId);
            args.putString(ARG_RENDER_MODE, renderMode.name());
            args.putString(ARG_TRANSPARENCY_MODE, transparencyMode.name());
            fragment.setArguments(args);
            return fragment;
        }
    }
}
