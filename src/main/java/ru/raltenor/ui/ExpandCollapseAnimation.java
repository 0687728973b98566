/*
 * Animates a view's layout height between 0 and its full height, to expand or collapse it. The
 * constructor records the full height, measuring it when the height is WRAP_CONTENT, and for an
 * expand first shrinks the view to 0 and makes it visible. Each frame then scales the height, and
 * applyFinalState sets the end state.
 */
package ru.raltenor.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import ru.raltenor.utils.project.SystemUtils;

/**
 * Анимация сворачивания/отображения.
 */
public class ExpandCollapseAnimation extends Animation {
	public View target;
	public int fullHeight;
	// 1 - сворачивание, 0 - разворачивание
	public int collapsing;

	public ExpandCollapseAnimation(View target, int duration,
			boolean collapse) {
		setDuration(duration);

		this.target = target;
		this.fullHeight = target.getLayoutParams().height;

		if (fullHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
			fullHeight = SystemUtils.getHeightForWrapContent(target, 0);
		}
		// 1 means collapse and 0 means expand; applyTransformation and applyFinalState branch on
		// this flag.
		this.collapsing = collapse ? 1 : 0;

		if (!collapse) {
			target.getLayoutParams().height = 0;
			target.setVisibility(View.VISIBLE);
		}
	}

	public final void applyFinalState() {
		if (collapsing == 0) {
			target.getLayoutParams().height = fullHeight;
			target.requestLayout();
		} else {
			target.getLayoutParams().height = 0;
			target.setVisibility(View.GONE);
			target.requestLayout();
			// After hiding, the full height is written back so that a later expand can read it
			// from the layout params.
			target.getLayoutParams().height = fullHeight;
		}
	}

	@Override
	public void applyTransformation(float normalizedTime,
			Transformation transformation) {
		super.applyTransformation(normalizedTime, transformation);

		if (normalizedTime < 1.0f) {
			if (collapsing == 0) {
				target.getLayoutParams().height =
						(int) (fullHeight * normalizedTime);
			} else {
				ViewGroup.LayoutParams params = target.getLayoutParams();
				// E.g. fullHeight 200 at time 0.25 gives 200 - 50 = 150 pixels.
				params.height = fullHeight - (int) (fullHeight * normalizedTime);
			}
			target.requestLayout();
		} else {
			applyFinalState();
		}
	}

	@Override
	public void cancel() {
		// Cancelling jumps straight to the end state rather than leaving a part-way height.
		applyFinalState();
		super.cancel();
	}

}
