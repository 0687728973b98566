/*
 * Replaces the platform's built-in Typeface constants with fonts from assets by writing their
 * static fields through reflection, once per instance. Each of the four families is loaded through
 * FontFactory and assigned to the field with the matching name.
 */
package ru.raltenor.base.fragment;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

import ru.raltenor.utils.Logger;

public class FontSetter {
    public static final String DEFAULT = "DEFAULT";
    public static final String DEFAULT_BOLD = "DEFAULT_BOLD";
    public static final String MONOSPACE = "MONOSPACE";
    public static final String SANS_SERIF = "SANS_SERIF";

    public final String defaultFamily;
    public final String defaultBoldFamily;
    public final String monospaceFamily;
    public final String sansSerifFamily;

    /**
     * Set only after all four assignments succeed. A failure leaves it false so the next call
     * retries everything, though fields already replaced stay replaced.
     */
    public boolean defaultsApplied = false;

    public FontSetter(String defaultFamily, String defaultBoldFamily, String monospaceFamily, String sansSerifFamily) {
        this.defaultFamily = defaultFamily;
        this.defaultBoldFamily = defaultBoldFamily;
        this.monospaceFamily = monospaceFamily;
        this.sansSerifFamily = sansSerifFamily;
    }

    public final void setSystemTypeface(String fieldName, Typeface tf) throws Exception {
        Field field = Typeface.class.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, tf);
    }

    public void setDefaultFont(Context context) {
        if (defaultsApplied) return;
        try {
            // A family that fails to load yields null, and that null is written into the field as
            // it is.
            setSystemTypeface(DEFAULT, FontFactory.createTypefaceByFontFamily(context, defaultFamily));
            setSystemTypeface(DEFAULT_BOLD, FontFactory.createTypefaceByFontFamily(context, defaultBoldFamily));
            setSystemTypeface(MONOSPACE, FontFactory.createTypefaceByFontFamily(context, monospaceFamily));
            setSystemTypeface(SANS_SERIF, FontFactory.createTypefaceByFontFamily(context, sansSerifFamily));
            defaultsApplied = true;
        } catch (Exception err) {
            Logger.e(err);
        }
    }
}
