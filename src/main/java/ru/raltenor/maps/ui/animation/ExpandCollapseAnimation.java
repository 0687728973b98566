/*
 * Shows or hides a view by animating its layout height between 0 and its full height. The expanded
 * argument means the view is open now, so true collapses it (type 1) and false expands it (type
 * 0), which is what isTypeExpanded reports.
 */
package ru.raltenor.maps.ui.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import ru.raltenor.utils.SystemUtils;

public class ExpandCollapseAnimation extends Animation {
  public int  type;
  public View view;
  public int  fullHeight;

  public ExpandCollapseAnimation(View view, int duration, boolean expanded) {
    setDuration(duration);
    this.view = view;
    fullHeight = view.getLayoutParams().height;
    // wrap_content is resolved to a pixel height once, because the height param is overwritten
    // during the animation.
    if(fullHeight == ViewGroup.LayoutParams.WRAP_CONTENT) fullHeight = SystemUtils.getHeightForWrapContent(this.view, 0);
    type = (expanded) ? 1 : 0;
    if(!expanded) {  // разворот, начальное состояние
      view.getLayoutParams().height = 0;
      view.setVisibility(View.VISIBLE);
    }
  }

  public final void applyFinalState() {
    if (type == 0) {
      view.getLayoutParams().height = fullHeight;
      view.requestLayout();
    } else {
      view.getLayoutParams().height = 0;
      view.setVisibility(View.GONE);
      view.requestLayout();
      // Restoring the full height after hiding the view keeps it in the params for a later
      // expansion to read.
      view.getLayoutParams().height = fullHeight;
    }
  }

  @Override
  public void applyTransformation(float interpolatedTime, Transformation t) {
    super.applyTransformation(interpolatedTime, t);
    // With a full height of 200, at t 0.25 an expansion sets 50 and a collapse sets 150.
    if(interpolatedTime < 1.0f) {
      if (type == 0) {
        view.getLayoutParams().height = (int) (fullHeight * interpolatedTime);
      } else {
        view.getLayoutParams().height = fullHeight - (int) (fullHeight * interpolatedTime);
      }
      view.requestLayout();
    } else {
      applyFinalState();
    }
  }

  @Override
  public void cancel() {  applyFinalState();  super.cancel(); }

  public boolean isTypeExpanded() { return type == 1; }
}
