/*
 * Animates a view's layout height from targetHeight back to startHeight. The constructor sets the
 * target height at once, each frame moves the height by the stored delta, and the last frame or a
 * cancel pins it at startHeight.
 */
package ru.raltenor.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import ru.raltenor.utils.project.SystemUtils;

public class ChangeHeightAnimation extends Animation {
    public int targetHeight;
    public View view;
    public int heightDelta;
    public int startHeight;

    public ChangeHeightAnimation(View view, int duration, int targetHeight, int startHeight) {
        setDuration(duration);
        this.view = view;
        this.targetHeight = targetHeight;

        // This check must come before the layout height is overwritten below. For WRAP_CONTENT,
        // the start becomes the pixel height that SystemUtils returns, so after the animation the
        // view keeps a fixed height instead of wrapping its content.
        if(view.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            this.startHeight = SystemUtils.getHeightForWrapContent(this.view, startHeight);
        } else {
            this.startHeight = startHeight;
        }

        // The delta uses the stored start height, which may be the wrap-content measure. Example: a
        // target of 0 and a start of 200 give 100 at t = 0.5.
        heightDelta = targetHeight - this.startHeight;
        this.view.getLayoutParams().height = targetHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        if(interpolatedTime < 1.0f) {
            view.getLayoutParams().height = targetHeight - (int) (heightDelta * interpolatedTime);
            view.requestLayout();
        } else {
            resetHeight();
        }
    }

    public final void resetHeight() {
        view.getLayoutParams().height = startHeight;
        view.requestLayout();
    }

    @Override
    public void cancel() {
        resetHeight();
        super.cancel();
    }
}
