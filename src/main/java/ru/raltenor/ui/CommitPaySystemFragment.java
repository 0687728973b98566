/*
 * Hosts a WebView that loads the payment start URL and watches its navigation for a URL beginning
 * with PREFIX_RESULT_URL. newInstance writes the start parameters as JSON into the arguments,
 * onCreate parses them into startParams, and onCreateView sets up the WebView and loads
 * startParams.startUrl, so the parameters must be present before the view is created. When
 * PaySystemWebViewClient sees a result URL, a TaskExecutor task stores it in
 * RaltenorContract.AdditionData under the widget id and then closes the fragment. The widget that
 * opened this screen reads the URL back under its own id. For other pages, the refresh animation
 * runs from page start until the page finishes.
 */
package ru.raltenor.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.google.gson.Gson;

import io.flutter.Log;

import ru.raltenor.R;
import ru.raltenor.provider.RaltenorContract;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.utils.project.TaskExecutor;
import ru.raltenor.ux.base.BaseFragment;
import ru.raltenor.ux.base.BaseFragmentUtils;
import ru.raltenor.ux.base.RefreshAnimation;

public class CommitPaySystemFragment extends BaseFragment {

    public static final String TAG = CommitPaySystemFragment.class.getSimpleName();
    /**
     * Key under which newInstance stores the JSON form of the start parameters and onCreate reads
     * it back.
     */
    public static final String EXTRA_START_PARAMS = "extra_start_params";
    /**
     * Stays null when the arguments lack EXTRA_START_PARAMS. onCreateView and both URL callbacks
     * read it without a check, so it must be set before the view is created.
     */
    public CommitPaySystemStartParams startParams;

    /**
     * Any non-empty URL that starts with this scheme counts as the payment result and is stored
     * rather than animated.
     */
    public static final String PREFIX_RESULT_URL = "raltenor-mobile://";
    public AQuery aQuery;

    /**
     * Creates new instance of {@link CommitPaySystemFragment}.
     * @param commitPaySystemStartParams start parameters for commit pay system screen (URL and widget
     *                                   id required)
     * @return A new instance of fragment {@link CommitPaySystemFragment}.
     */
    public static CommitPaySystemFragment newInstance(CommitPaySystemStartParams commitPaySystemStartParams) {
        CommitPaySystemFragment fragment = new CommitPaySystemFragment();
        Bundle args = new Bundle();
        // With null params the bundle gets no EXTRA_START_PARAMS key, and onCreate leaves
        // startParams null.
        if (commitPaySystemStartParams != null) {
            // The parameters travel as a JSON string, so the Bundle holds only a String. The same
            // ParserUtils Gson setup reads them back in onCreate.
            String params = ParserUtils.newGson().toJson(commitPaySystemStartParams);
            args.putString(EXTRA_START_PARAMS, params);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public CommitPaySystemFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Gson gson = ParserUtils.newGson();
            if (getArguments().containsKey(EXTRA_START_PARAMS)) {
                startParams = gson.fromJson(getArguments().getString(EXTRA_START_PARAMS),
                        CommitPaySystemStartParams.class);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_commitpaysystem, container, false);
        aQuery = BaseFragmentUtils.aq(layout);
        WebView webView = aQuery.id(R.id.webView).getWebView();
        // JavaScript is needed by the payment pages and by the bridge added next, which page
        // scripts reach under the name "android".
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new UrlChangeBridge(), "android");

        // These three settings fit wide pages to the screen width at first and let the user zoom.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);

        WebViewClient webViewClient = new PaySystemWebViewClient();
        // Returning true from onJsAlert after confirming the result means JavaScript alerts are
        // never shown.
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
        };

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.requestFocus(View.FOCUS_DOWN);
        // startUrl comes from the parameters parsed in onCreate.
        String url = startParams.startUrl;
        webView.loadUrl(url);

        return layout;
    }

    @Override
    public void onRemoteRunning(int tag, Bundle extraResults) {

    }

    @Override
    public void onRemoteFinished(int tag, Bundle extraResults) {

    }

    @Override
    public void onRemoteError(int tag, Bundle extraResults) {

    }

    public class UrlChangeBridge {
        @JavascriptInterface
        public void onUrlChange(String url) {
            Log.d("hydrated", "onUrlChange" + url);
        }
    }

    /**
     * Pay system web view client, to check if result URL obtained.
     */
    public final class PaySystemWebViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Ends the animation that onPageStarted begins for non-result pages.
            stopRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            // The id is turned into a string because AdditionData keys are strings.
            // CommitPaySystemWidget reads with String.valueOf(getId()), which gives the same key.
            int widgetId = startParams.widgetId;
            final String widgetIdString = String.valueOf(widgetId);
            // A null or empty URL goes to the else branch. For a result URL, neither super nor the
            // animation start runs.
            if (!TextUtils.isEmpty(url) && url.startsWith(PREFIX_RESULT_URL)) {
                // The Activity, key and URL are passed as task arguments, and run casts them by
                // position. The order getActivity(), widgetIdString, url must therefore match
                // args[0..2].
                TaskExecutor.execute(new TaskExecutor.TaskRunnable() {

                    @Override
                    public void run(Object... args) {
                        // save results and close himself
                        Activity activity = (Activity) args[0];
                        String widgetId = (String) args[1];
                        String url = (String) args[2];
                        // Stores the full result URL under the widget id, e.g. key "5" for widget
                        // id 5.
                        RaltenorContract.AdditionData.putString(activity, widgetId, url);
                        // Closes only after the URL is stored, so the widget can find it when it
                        // reads its values.
                        finishFragmentOrRemoveHimself();
                    }
                }, getActivity(), widgetIdString, url);
            } else {
                super.onPageStarted(view, url, favicon);
                startRefreshAnimation(RefreshAnimation.AnimationType.CUSTOM_VIEW);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            int widgetId = startParams.widgetId;
            final String widgetIdString = String.valueOf(widgetId);
            // Same store-and-close as onPageStarted, so the result is caught whichever callback
            // sees the URL. If both run for one redirect, the same key gets the same value again.
            if (!TextUtils.isEmpty(url) && url.startsWith(PREFIX_RESULT_URL)) {
                TaskExecutor.execute(new TaskExecutor.TaskRunnable() {

                    @Override
                    public void run(Object... args) {
                        // save results and close himself
                        Activity activity = (Activity) args[0];
                        String widgetId = (String) args[1];
                        String url = (String) args[2];
                        RaltenorContract.AdditionData.putString(activity, widgetId, url);
                        finishFragmentOrRemoveHimself();
                    }
                }, getActivity(), widgetIdString, url);
                // Returns the WebViewClient default instead of true, so the navigation itself is
                // not cancelled here.
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

    }
}
