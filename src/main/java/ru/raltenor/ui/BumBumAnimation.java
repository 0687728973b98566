/*
 * Scales a view around its centre by (1 - percent) + percent * cos²(2πt) on both axes, making it
 * pulse. With the default 0.3 the view is full size at t = 0, 0.5 and 1 and shrinks to 0.7 at t =
 * 0.25 and 0.75, giving two pulses per run.
 */
package ru.raltenor.ui;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Анимация пульсации масштаба
 */
public class BumBumAnimation extends Animation
{
	public int width;
	public int height;

	public float percent;
	public static final float DEFAULT_PERSENT = 0.3f;

	public BumBumAnimation()
	{
		this(DEFAULT_PERSENT);
	}

	public BumBumAnimation(float percent)
	{
		this.percent = percent;
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation transformation)
	{
		Matrix matrix = transformation.getMatrix();

		float x = (1 - percent) + (float) (percent * Math.cos(6.28f * interpolatedTime) * Math.cos(6.28f * interpolatedTime));
		float y = (1 - percent) + (float) (percent * Math.cos(2 * Math.PI * interpolatedTime) * Math.cos(6.28f * interpolatedTime));

		matrix.setScale(x, y, (float) width / 2, (float) height / 2);
	}

	/**
	 * Records the view size for the centre pivot and fixes each run at 1000 ms, linear and held
	 * after the end. This overrides any duration or interpolator set before initialization.
	 */
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);

		this.width = width;
		this.height = height;

		setDuration(1000);
		setFillAfter(true);
		setInterpolator(new LinearInterpolator());
	}
}
