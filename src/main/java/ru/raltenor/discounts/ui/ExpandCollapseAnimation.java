/*
 * Animates a view's layout height between zero and its starting height by rewriting its layout
 * params on each frame and requesting layout. With the flag set, the view shrinks to zero and ends
 * GONE, with its height param restored. With the flag clear, the view is made visible at zero
 * height and grows back. A cancel jumps straight to the end state.
 */
package ru.raltenor.discounts.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import ru.raltenor.discounts.utils.SystemUtils;

public class ExpandCollapseAnimation extends Animation {

	public View view;
	public int originalHeight;
	public int expanding;

	public ExpandCollapseAnimation(View view, int duration, boolean expanding) {
		setDuration(duration);
		this.view = view;
		// A WRAP_CONTENT height is replaced by a measured pixel height, because the frames need a
		// number to scale.
		this.originalHeight = view.getLayoutParams().height;
		if (this.originalHeight == ViewGroup.LayoutParams.WRAP_CONTENT)
			this.originalHeight = SystemUtils.getHeightForWrapContent(this.view, 0);
		this.expanding = expanding ? 1 : 0;
		if (!expanding) {
			// to expand later, the view must be visible while layout height is zero
			this.view.getLayoutParams().height = 0;
			this.view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void cancel() {
		applyFinalState();
		super.cancel();
	}

	@Override
	public void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			if (expanding != 0)
				view.getLayoutParams().height = originalHeight - (int) (originalHeight * interpolatedTime);
			else
				view.getLayoutParams().height = (int) (originalHeight * interpolatedTime);
			view.requestLayout();
		}
		else
			applyFinalState();
	}

	public final void applyFinalState() {
		if (expanding != 0) {
			view.getLayoutParams().height = 0;
			view.setVisibility(View.GONE);
			view.requestLayout();
			view.getLayoutParams().height = originalHeight; // restore the original height
		}
		else {
			view.getLayoutParams().height = originalHeight;
			view.requestLayout();
		}
	}

}
