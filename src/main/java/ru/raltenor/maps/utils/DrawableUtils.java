/*
 * Tints a drawable with a fixed menu icon colour from the library options. A null drawable is
 * ignored.
 */
package ru.raltenor.maps.utils;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.raltenor.maps.RaltenorMaps;

public class DrawableUtils {

    /**
     * The colour comes from RaltenorMaps.Options.menuIconColor; colorResId is not read.
     */
    public static void changeDrawableColor(@NonNull Resources resources, @Nullable Drawable drawable, @ColorRes int colorResId) {
        if (drawable == null) return;
        // mutate() stops the filter from changing other drawables that share state loaded from the
        // same resource.
        drawable.mutate();
        drawable.setColorFilter(resources.getColor(RaltenorMaps.Options.menuIconColor), PorterDuff.Mode.SRC_ATOP);
    }
}
