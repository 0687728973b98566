/*
 * Pulses a view's scale around its centre for one second at linear speed, holding the final frame
 * afterwards.
 */
package ru.raltenor.discounts.ui;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class BumBumAnimation extends Animation{

	public static final float DEFAULT_PERSENT = 0.3f;
	public int width;
	public int height;
	public float percent;

	public BumBumAnimation(){
		this(DEFAULT_PERSENT);
	}
	
	public BumBumAnimation(float koef){
		this.percent = koef; 
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		Matrix m = t.getMatrix();
		// Scale is 1 - p + p*cos(2πt)^2. With p = 0.3 it is 1 at t = 0, about 0.7 at t = 0.25 and
		// back to 1 at t = 0.5, so the view shrinks and recovers twice per run.
		float sx = 1 - percent + (float)(percent * Math.cos(2 * 3.14f * interpolatedTime) * Math.cos(2 * 3.14f * interpolatedTime));
		float sy = 1 - percent + (float)(percent * Math.cos(2 * Math.PI * interpolatedTime) * Math.cos(2 * 3.14f * interpolatedTime));
		m.setScale(sx, sy, width / 2.0f, height / 2.0f);
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The size is kept so that the scale pivots on the view's centre. The duration, fill and
		// interpolator set here replace any set before the animation starts.
		this.width = width;
		this.height = height;
		setDuration(1000);
		setFillAfter(true);
		setInterpolator(new LinearInterpolator());
	}

}
