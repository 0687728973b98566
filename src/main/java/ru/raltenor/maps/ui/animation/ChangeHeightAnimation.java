/*
 * Animates a view's layout height linearly from a start value to a target by rewriting its layout
 * params on each frame. The exact target is applied on the final frame or on cancel.
 */
package ru.raltenor.maps.ui.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import ru.raltenor.utils.SystemUtils;

public class ChangeHeightAnimation extends Animation {
  public int          startHeight;
  public int          heightDelta;
  public View         view;
  public int          targetHeight;

  public ChangeHeightAnimation(View view, int duration, int startHeight, int targetHeight) {
    setDuration(duration);
    this.view = view;
    this.startHeight = startHeight;
    // The wrap_content check must run before the height is overwritten with startHeight below.
    if (view.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)
      this.targetHeight = SystemUtils.getHeightForWrapContent(this.view, targetHeight);
    else
      this.targetHeight = targetHeight;
    // Uses the stored target height, which under wrap_content is the measured one.
    heightDelta = startHeight - this.targetHeight;
    this.view.getLayoutParams().height = startHeight; // for case when wrap_content to calculate heights properly
  }

  public final void applyTargetHeight() {
    view.getLayoutParams().height = targetHeight;
    view.requestLayout();
  }

  @Override
  public void applyTransformation(float interpolatedTime, Transformation t) {
    super.applyTransformation(interpolatedTime, t);
    if(interpolatedTime < 1.f) {
      // With start 0 and target 300 the delta is -300, so at t 0.5 the height is 150; the final
      // frame sets the target directly, so truncation leaves no remainder.
      view.getLayoutParams().height = startHeight - (int) (heightDelta * interpolatedTime);
      view.requestLayout();
    } else {
      applyTargetHeight();
    }
  }

  @Override
  public void cancel() {   applyTargetHeight();  super.cancel(); }
}
