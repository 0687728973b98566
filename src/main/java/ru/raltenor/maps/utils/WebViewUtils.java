/*
 * Prepares plain text for a WebView. breakAndDisplayText turns newlines into <br/> tags and calls
 * wrapText, which inserts a further <br/> after roughly every 90 characters of words. The result
 * is loaded inside <pre> with a viewport sized to the view's measured width.
 */
package ru.raltenor.maps.utils;

import android.text.TextUtils;
import android.webkit.WebView;

public final class WebViewUtils {

    public static final int SYMBOLS_PER_LINE = 90;
    public static final String HTML_BR = "<br/>";

    public static String wrapText(String origStr) {
        if (TextUtils.isEmpty(origStr)) return null;
        StringBuilder buf = new StringBuilder();
        // Splits on single spaces; empty tokens from repeated spaces are skipped but still advance
        // k.
        String[] strArr = origStr.split(" ");

        int k = 0;
        while (k <= strArr.length - 1) {
            int lineLen = 0;
            while (lineLen < SYMBOLS_PER_LINE) {
                if (!TextUtils.isEmpty(strArr[k])) {
                    buf.append(strArr[k]);
                    buf.append(" ");
                    lineLen = lineLen + strArr[k].length() + 1;
                }
                k++;
                if (k >= strArr.length) break;
            }
            // Each word adds its length plus one, so 20 nine-letter words fill a line after 9
            // words (90); k is 9, below 19, so a break is added.
            if (k < strArr.length - 1) buf.append(HTML_BR);
        }
        return buf.toString();
    }

    public static void breakAndDisplayText(WebView view, String text) {
        if (view == null || TextUtils.isEmpty(text)) return;
        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setSupportZoom(true);
        view.getSettings().setBuiltInZoomControls(true);
        view.getSettings().setDisplayZoomControls(true);

        // Newlines become <br/> before wrapping, so those tags count toward a line's length.
        text = text.replaceAll("\\n", "<br/>").trim();
        text = wrapText(text);
        view.loadDataWithBaseURL(null,
                "<meta name=\"viewport\" content=\"width=" + view.getMeasuredWidth() + "\" />" +
                        "<pre>" + text + "</pre>", "text/html", null, null);
    }
}
