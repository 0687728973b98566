package ru.raltenor.utils.project;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Преобразования Drawable.
 */
public class DrawableUtils {

    /**
     * Draws the drawable scaled into a new bitmap of the given size. A size of 0 or less takes the
     * drawable's own size (1 px when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (width <= 0) {
            width = Math.max(1, drawable.getIntrinsicWidth());
        }
        if (height <= 0) {
            height = Math.max(1, drawable.getIntrinsicHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are put back, since a shared drawable may be drawn elsewhere.
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }
}
