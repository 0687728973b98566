/*
 * Loads typefaces from the app's assets under fonts/ by family name, and applies them to text
 * views from the fontFamily layout attribute. A family is tried as a .ttf file and then as .otf.
 * Each loaded font is cached by its path in a shared static map, and the three Roboto getters keep
 * their own lazily created copies.
 */
package ru.raltenor.discounts.ux.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import ru.raltenor.discounts.R;

public class FontFactory {
    public static final String TTF = "ttf";
    public static final String OTF = "otf";

    public static final String FONTS_BASE_PATH = "fonts/";
    public static final String[] extensions = {TTF, OTF};

    public static final String ROBOTO_LIGHT = "Roboto-Light";
    public static final String ROBOTO_REGULAR = "Roboto-Regular";
    public static final String ROBOTO_THIN = "Roboto-Thin";

    public static Typeface lightTypeface;
    public static Typeface regularTypeface;
    public static Typeface thinTypeface;

    public static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface loadTypeface(Context context, String fontPath) {
        Typeface tf = cache.get(fontPath);

        // Only fonts that loaded are cached; a missing file returns null and is tried again on the
        // next call.
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), fontPath);
                cache.put(fontPath, tf);
            } catch (Throwable t) {
                // ignore, return null
            }
        }
        return tf;
    }

    public static String buildFontPath(String fontFamily, String extension) {
        // For example, "Roboto-Light" with "ttf" gives "fonts/Roboto-Light.ttf".
        return String.format("%s%s.%s", FONTS_BASE_PATH, fontFamily, extension);
    }

    public static Typeface createTypefaceByFontFamily(Context context, String fontFamily) {
        Typeface tf = null;
        // The order of extensions matters: a .ttf file wins over an .otf of the same family, and
        // null is returned if neither loads.
        for (String extension : extensions) {
            tf = loadTypeface(context, buildFontPath(fontFamily, extension));
            if (tf != null) {
                break;
            }
        }
        return tf;
    }

    public static Typeface getLight(Context context) {
        // A null result is not remembered, so a missing font is looked up again on each call.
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

    public static View setFontFamily(View view, Context context, AttributeSet attributeSet) {
        // Views that are not TextViews are returned unchanged.
        if (view instanceof TextView) {
            final TextView tv = (TextView) view;

            TypedArray ta = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.TextView, 0, 0);
            try {
                String fontFamily = ta.getString(R.styleable.TextView_fontFamily);

                // Skipped in the layout editor and when no fontFamily is set. A family that fails
                // to load leaves the view's typeface unchanged.
                if (!tv.isInEditMode() && !TextUtils.isEmpty(fontFamily)) {
                    final Typeface typeface = createTypefaceByFontFamily(context, fontFamily);
                    if (typeface != null) {
                        tv.setTypeface(typeface);
                    }
                }
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading the attribute
                // throws.
                ta.recycle();
            }
        }
        return view;
    }
}
