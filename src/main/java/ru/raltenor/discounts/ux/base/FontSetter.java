/*
 * Swaps the app-wide typefaces for the regular typeface returned by FontFactory by writing private
 * static fields of Typeface through reflection. setDefaultFont is the entry point. On Lollipop
 * (API 21) and later it replaces the whole system font map, and on older versions it overwrites
 * four static Typeface constants one by one. The fontSet flag keeps the swap from running again on
 * this instance once a path has returned without throwing.
 */
package ru.raltenor.discounts.ux.base;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import ru.raltenor.utils.Logger;

public class FontSetter {

    /**
     * Becomes true once the chosen path returns, so later calls return at once. A missing or
     * inaccessible field is only printed inside replaceFont and replaceFontV21, so that case still
     * counts as done.
     */
    public boolean fontSet = false;


    public final boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public final void replaceSystemFonts(Context context) throws Exception {

        replaceFont("DEFAULT", FontFactory.getRegular(context));
        // The bold and monospace defaults also receive the regular face rather than a face of
        // their own.
        replaceFont("DEFAULT_BOLD", FontFactory.getRegular(context));
        replaceFont("MONOSPACE", FontFactory.getRegular(context));


        replaceFont("SANS_SERIF", FontFactory.getRegular(context));
    }

    public void replaceFont(String staticTypefaceFieldName, final Typeface newTypeface) throws Exception {
        try {
            // getDeclaredField looks only at fields declared on Typeface itself. setAccessible
            // comes first so non-public fields can be written, and set with a null target writes
            // the static slot.
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            staticField.setAccessible(true);
            staticField.set(null, newTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void replaceFontV21(Map<String, Typeface> map) throws Exception {
        try {
            // Replacing the whole map means any family name left out of the new map is no longer
            // present in it.
            Field staticField = Typeface.class.getDeclaredField("sSystemFontMap");
            staticField.setAccessible(true);
            staticField.set(null, map);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setDefaultFont(Context context) {
        try {
            if (fontSet) {
                return;
            }
            // Picks the map-based path on API 21 and later and the per-constant path below it.
            if (isLollipopOrLater()) {
                setFontV21(context);
            } else {
                replaceSystemFonts(context);
            }
            fontSet = true;
        } catch (Exception e) {
            // Exceptions from FontFactory or either path are logged here and leave fontSet false,
            // so the next call tries again.
            Logger.e(e);
        }
    }

    public void setFontV21(Context context) throws Exception {
        Typeface typeface = FontFactory.getRegular(context);
        Map<String, Typeface> map = new HashMap<>();
        map.put("sans-serif", typeface);
        map.put("Roboto-Regular", typeface);
        map.put("DEFAULT", typeface);
        map.put("DEFAULT_BOLD", typeface);
        map.put("MONOSPACE", typeface);
        replaceFontV21(map);
    }


}
