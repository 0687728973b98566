/*
 * Animates a view's layout height from targetHeight to the start height and leaves it there. The
 * constructor sets the height to targetHeight at once. Each frame then sets target - delta * t,
 * and the final frame or cancel restores the start height through resetHeight.
 */
package ru.raltenor.discounts.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import ru.raltenor.discounts.utils.SystemUtils;

public class ChangeHeightAnimation extends Animation{

    public int startHeight;
    public int heightDelta;
    public View view;
    public int targetHeight;
    
    public ChangeHeightAnimation(View view, int durationMillis, int targetHeight, int startHeight){
        setDuration(durationMillis);
        this.view = view;
        this.targetHeight = targetHeight;
        // This check must run before the height is overwritten below. After that the view is no
        // longer WRAP_CONTENT and ends at a fixed pixel height.
        if (view.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT){
            // height for view in WRAP_CONTENT mode
            this.startHeight = SystemUtils.getHeightForWrapContent(view, startHeight);
        }else{
            this.startHeight = startHeight;
        }
        // The delta uses the start height stored in the field, which may be the measured value.
        this.heightDelta = targetHeight - this.startHeight;
        this.view.getLayoutParams().height = targetHeight;
    }
    
    public final void resetHeight(){
        view.getLayoutParams().height = startHeight;
        view.requestLayout();
    }
    
    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        if (interpolatedTime < 1.0f) {
            // With target 300 and start 100, delta is 200, so t = 0.5 gives 300 - 100 = 200.
            view.getLayoutParams().height = targetHeight - (int)(heightDelta * interpolatedTime); 
            view.requestLayout();
        }else{
           resetHeight();
        }        
    }

    @Override
    public void cancel() {
        resetHeight();
        super.cancel();
    }
}
