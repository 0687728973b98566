/*
 * Loads typefaces from the assets fonts folder by family name and keeps them in a static cache
 * keyed by file path. Each family is tried as a .ttf file and then as a .otf file. The getters for
 * the three Roboto weights keep their results in static fields. setFontFamily applies a family
 * given in a TextView's layout attributes.
 */
package ru.raltenor.ux.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import ru.raltenor.R;

public class FontFactory {

    public static final String FONTS_BASE_PATH = "fonts/";

    public static final String TTF = "ttf";
    public static final String OTF = "otf";

    public static final String[] extensions = new String[]{TTF, OTF};

    public static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface regularTypeface = null;
    public static Typeface lightTypeface = null;
    public static Typeface thinTypeface = null;

    public static final String ROBOTO_REGULAR = "Roboto-Regular";
    public static final String ROBOTO_LIGHT = "Roboto-Light";
    public static final String ROBOTO_THIN = "Roboto-Thin";

    public static Typeface loadTypeface(Context context, String filePath) {

        Typeface t = cache.get(filePath);
        if (t == null) {
            // A failed load is swallowed and not cached, so the method returns null and the same
            // path is tried again on the next call.
            try {
                t = Typeface.createFromAsset(context.getAssets(), filePath);
                cache.put(filePath, t);
            } catch (Throwable ignored) {
            }
        }

        return t;
    }

    public static String buildFontPath(String fontFamily, String extension) {
        // For example, Roboto-Light with ttf gives fonts/Roboto-Light.ttf.
        return String.format(FONTS_BASE_PATH + "%s.%s", fontFamily, extension);
    }

    public static Typeface createTypefaceByFontFamily(Context context, String fontFamily) {

        Typeface typeface = null;

        for (String extension : extensions) {

            String filePath = buildFontPath(fontFamily, extension);
            typeface = loadTypeface(context, filePath);
            // Stops at the first extension that loads; the result is null if neither file loads.
            if (typeface != null) {
                break;
            }
        }

        return typeface;
    }

    public static Typeface getLight(Context context) {
        // A null result is not remembered, so a missing font is looked up again on every call.
        if (lightTypeface == null) {
            lightTypeface = createTypefaceByFontFamily(context, ROBOTO_LIGHT);
        }

        return lightTypeface;
    }

    public static Typeface getRegular(Context context) {
        if (regularTypeface == null) {
            regularTypeface = createTypefaceByFontFamily(context, ROBOTO_REGULAR);
        }

        return regularTypeface;
    }

    public static Typeface getThin(Context context) {
        if (thinTypeface == null) {
            thinTypeface = createTypefaceByFontFamily(context, ROBOTO_THIN);
        }

        return thinTypeface;
    }

    public static View setFontFamily(View v, Context context, AttributeSet attrs) {

        if (v instanceof TextView) {

            TextView textView = (TextView) v;

            // Index 0 of the TextView styleable is read as the family name, and the TypedArray is
            // recycled in finally even if reading throws.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextView, 0, 0);

            try {
                String fontFamily = a.getString(0);

                // Edit mode, as in the layout preview, skips asset loading; an empty name or a
                // font that fails to load leaves the current typeface.
                if (!textView.isInEditMode()) {

                    if (!TextUtils.isEmpty(fontFamily)) {
                        Typeface typeface = createTypefaceByFontFamily(context, fontFamily);
                        if (typeface != null) {
                            textView.setTypeface(typeface);
                        }
                    }
                }
            } finally {
                a.recycle();
            }
        }

        return v;
    }
}
