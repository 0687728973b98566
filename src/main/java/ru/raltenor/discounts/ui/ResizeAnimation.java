/*
 * Animates a view's layout size from its current width and height to a target size by rewriting
 * its layout params on every frame. Cancelling the animation jumps straight to the target size.
 */
package ru.raltenor.discounts.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    public float startHeight;
    public float startWidth;
    public float targetHeight;
    public float targetWidth;

    public View view;

    /**
     * The start size is captured here, so a view not yet laid out starts from 0 by 0.
     */
    public ResizeAnimation(View v, float targetWidth, float targetHeight, int duration) {
        this.targetHeight = targetHeight;
        this.targetWidth = targetWidth;
        this.startHeight = v.getHeight();
        this.startWidth = v.getWidth();
        view = v;
        setDuration(duration);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation, for example start 100, target 300 and time 0.25 give 150; the
        // casts below truncate fractions.
        float height = (targetHeight - startHeight) * interpolatedTime + startHeight;
        float width = (targetWidth - startWidth) * interpolatedTime + startWidth;
        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.height = (int) height;
        p.width = (int) width;
        view.requestLayout();
    }

    public final void applyTargetSize() {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.height = (int) targetHeight;
        p.width = (int) targetWidth;
        view.requestLayout();
    }

    @Override
    public void cancel() {
        // Sets the final size before the base cancel, so a cancelled resize still ends at the
        // target size.
        applyTargetSize();
        super.cancel();
    }
}
