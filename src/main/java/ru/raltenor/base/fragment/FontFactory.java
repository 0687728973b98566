/*
 * Loads typefaces from the app's assets and caches them by asset path in a static map shared by
 * all callers.
 */
package ru.raltenor.base.fragment;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontFactory {
    public static final String TTF = "ttf";
    public static final String OTF = "otf";
    public static final String FONTS_BASE_PATH = "fonts/";

    public static final String[] extensions = {TTF, OTF};
    public static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface loadTypeface(Context context, String path) {
        Typeface tf = cache.get(path);
        if (tf == null) {
            try {
                // Failed loads are swallowed and not cached, so the method returns null and a
                // later call retries the same path.
                tf = Typeface.createFromAsset(context.getAssets(), path);
                cache.put(path, tf);
            } catch (Throwable err) {
                // Ignore that case.
            }
        }
        return tf;
    }

    public static String buildAssetPath(String fontFamily, String extension) {
        return String.format("fonts/%s.%s", fontFamily, extension);
    }

    public static Typeface createTypefaceByFontFamily(Context context, String fontFamily) {
        Typeface result = null;
        // Tries ttf before otf: family Body gives fonts/Body.ttf, then fonts/Body.otf. The result
        // is null if neither loads.
        for (String extension : extensions) {
            final String path = buildAssetPath(fontFamily, extension);
            result = loadTypeface(context, path);
            if (result != null) break;
        }
        return result;
    }
}
