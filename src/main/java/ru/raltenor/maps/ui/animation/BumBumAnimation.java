/*
 * Pulses a view's scale about its center: both axes shrink to 1 minus percent and back, twice in
 * each one-second run, and the last frame is kept.
 */
package ru.raltenor.maps.ui.animation;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class BumBumAnimation extends Animation {

    public static final float DEFAULT_PERSENT = 0.3f;

    public float percent;
    public int width, height;

    public BumBumAnimation(float percent) {
        this.percent = percent;
    }

    public BumBumAnimation() {
        this(DEFAULT_PERSENT);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        // 6.28 is close to 2π, so the angle makes one turn. The x scale is 1 - p + p·cos²(angle);
        // with p 0.3 it is 1 at the start, 0.7 at a quarter and 1 at half, and y follows nearly
        // the same curve.
        double angle = 6.28f * interpolatedTime;
        float cos = 1 - percent + (float) (percent * Math.cos(angle) * Math.cos(angle));
        float cos2 = 1 - percent + (float) (percent * Math.cos(2 * Math.PI * interpolatedTime) * Math.cos(angle));

        matrix.setScale(cos, cos2, width / 2f, height / 2f);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.width = width;
        this.height = height;
        // These are set in initialize, so they override any duration or interpolator given before
        // the animation starts.
        setDuration(1000);
        setFillAfter(true);
        setInterpolator(new LinearInterpolator());
    }
}
