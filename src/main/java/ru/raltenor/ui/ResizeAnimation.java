/*
 * Animates a view's layout size from its size at construction to a target width and height by
 * rewriting its layout params on every frame. Cancelling jumps straight to the target size.
 */
package ru.raltenor.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

	public float startHeight, startWidth;
	public float targetHeight, targetWidth;
	public View view;

	/**
	 * The start size is read here, so a view that has not been laid out yet starts from 0 by 0.
	 */
	public ResizeAnimation(View view, float toWidth, float toHeight, int duration) {
		this.targetHeight = toHeight;
		this.targetWidth = toWidth;
		this.startHeight = view.getHeight();
		this.startWidth = view.getWidth();
		this.view = view;
		setDuration(duration);
	}

	public final void applyLayout() {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = (int) targetHeight;
		params.width = (int) targetWidth;
		view.requestLayout();
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		float diffHeight = targetHeight - startHeight;
		float diffWidth = targetWidth - startWidth;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Linear blend by interpolated time, truncated to int: from height 100 to 300 at time 0.25
		// gives 150.
		params.height = (int) (startHeight + diffHeight * interpolatedTime);
		params.width = (int) (startWidth + diffWidth * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public void cancel() {
		// Applies the target size before cancelling so the view ends at its final size rather than
		// partway through.
		applyLayout();
		super.cancel();
	}

}
