/*
 * Adds an explicit expanded flag, held in HeightMetrics, to ExpandableLayout and toggles it with a
 * ChangeHeightAnimation between the metrics' min and max heights. Touches accepted by
 * isTouchEventToExpandable, expandOrCollapse and the one-argument forceExpand all go through
 * forceExpand(boolean, listener). That method pins the current height, starts the animation and
 * flips the flag. The inner listener runs the base handling and then forwards each event to the
 * listener set with setAnimationListener.
 */
package ru.raltenor.maps.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import ru.raltenor.maps.R;
import ru.raltenor.maps.ui.animation.ChangeHeightAnimation;

public class ForceExpandableLayout extends ExpandableLayout {

    public static class HeightMetrics extends ExpandableLayout.HeightMetrics {

        public boolean expanded;

        public HeightMetrics(final ExpandableLayout parent) {
            super(parent);
            setExpanded(true);
        }

        /**
         * Expanding (moveDown true) runs from min to max, and collapsing from max to min; with min
         * 40 and max 300, an expansion starts at 40 and targets 300.
         */
        public int getStartHeight(boolean moveDown) {
            return !moveDown ? getMaxHeight() : getMinHeight();
        }

        public int getTargetHeight(boolean moveDown) {
            return !moveDown ? getMinHeight() : getMaxHeight();
        }

        @Override
        public boolean isExpanded() {
            return expanded;
        }

        public void setExpanded(boolean expended) {
            this.expanded = expended;
        }
    }

    /**
     * Non-static so that each callback, after the base handling, can reach the outer layout's
     * animationListener.
     */
    public class ChangePanelStateAnimationListener extends ExpandableLayout.ChangePanelStateAnimationListener {

        public ChangePanelStateAnimationListener(ExpandableLayout layout, View expandableIcon, int expandSrcId, int colapseSrcId) {
            super(layout, expandableIcon, expandSrcId, colapseSrcId);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            if(ForceExpandableLayout.this.animationListener != null)
                ForceExpandableLayout.this.animationListener.onAnimationEnd(animation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            super.onAnimationRepeat(animation);
            if(ForceExpandableLayout.this.animationListener != null)
                ForceExpandableLayout.this.animationListener.onAnimationRepeat(animation);
        }

        @Override
        public void onAnimationStart(Animation animation) {
            super.onAnimationStart(animation);
            if(ForceExpandableLayout.this.animationListener != null)
                ForceExpandableLayout.this.animationListener.onAnimationStart(animation);
        }
    }

    public Animation.AnimationListener animationListener;
    public HeightMetrics heightMetrics;
    public int expandIconId;


    public ForceExpandableLayout(Context context) {
        super(context);
    }

    public ForceExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForceExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getDefaultCollapsedHeight() {
        return 0;
    }

    public final View getExpandIconView() {
        return findViewById(expandIconId);
    }

    @Override
    public Animation.AnimationListener createAnimationListener(View expandableIcon) {
        // With no icon view, forceExpand animates with no listener, so the outer animationListener
        // hears nothing.
        if(expandableIcon == null) return null;
        return new ChangePanelStateAnimationListener(this, expandableIcon, getExpandableButtonExpandBackground(), getExpandableButtonCollapseBackground());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A toggling touch is consumed here and never reaches the children.
        if(isTouchEventToExpandable(ev)) {
            expandOrCollapse(getDuration(), createAnimationListener(getExpandIconView()));
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The animation length comes from getDuration() inside forceExpand, not from the duration
     * argument.
     */
    @Override
    public void expandOrCollapse(final int duration, final Animation.AnimationListener animationListener) {
        if(getHeightMetrics().isExpanded()) {
            forceExpand(false, animationListener);
        } else {
            forceExpand(true, animationListener);
        }
    }

    public void forceExpand(boolean shouldExpand) {
        forceExpand(shouldExpand, createAnimationListener(getExpandIconView()));
    }

    public void forceExpand(boolean shouldExpand, Animation.AnimationListener animationListener) {
        // Asking for the current state does nothing and restarts no animation.
        if(getHeightMetrics().isExpanded() == shouldExpand) return;
        // The cast requires a LinearLayout parent. Pinning the height to its current pixels and
        // dropping the weight keeps the parent from sizing the panel by weight while the animation
        // writes the height.
        final LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) getLayoutParams();
        param.height = this.getHeight();
        param.weight = 0.0f;
        setLayoutParams(param);

        Animation a = new ChangeHeightAnimation(this, getDuration(), getHeightMetrics().getStartHeight(shouldExpand),
                                                getHeightMetrics().getTargetHeight(shouldExpand));
        if (animationListener != null) {
            a.setAnimationListener(animationListener);
        }
        this.startAnimation(a);
        // The flag flips when the animation starts, not when it ends, so a call made mid-animation
        // reverses from the new state.
        getHeightMetrics().setExpanded(shouldExpand);
    }

    public Animation.AnimationListener getAnimationListener() {
        return animationListener;
    }

    @Override
    public int getCollapsedHeight() {
        // Zero or below means the height is not known yet: the button is measured without limits
        // and its laid-out height is used, falling back to the measured one. Without a button, the
        // unknown value is returned as is.
        if(collapsedHeight <= 0) {
            View btn = findViewById(getExpandableButtonId());
            if(btn != null){
                btn.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                collapsedHeight = btn.getHeight();
                // fall back to the measured height when the button is not laid out yet
                if(collapsedHeight <= 0) collapsedHeight = btn.getMeasuredHeight();
            }
        }

        return collapsedHeight;
    }

    @Override
    public HeightMetrics getHeightMetrics() {
        // The metrics are rebuilt while either bound is zero or below, for example before layout;
        // a fresh instance starts expanded, so the stored state is lost in that case.
        if((heightMetrics == null) || (heightMetrics.getMinHeight() <= 0) || (heightMetrics.getMaxHeight() <= 0)) {
            heightMetrics = new HeightMetrics(this);
        }
        return heightMetrics;
    }

    @Override
    public void init(AttributeSet attrs) {
        super.init(attrs);
        if(attrs == null) return;
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.MapsExpandableLayout);
            // Without the attribute, the expandable button doubles as the icon view.
            expandIconId = a.getResourceId(R.styleable.MapsExpandableLayout_expandableExpandIconId, getExpandableButtonId());
        } finally {
            if(a != null) a.recycle();
        }
    }

    public boolean isExpanded() {
        return getHeightMetrics().isExpanded();
    }

    public void resetHeight() {
        // Clearing both caches makes the next getCollapsedHeight and getHeightMetrics recompute;
        // the bare UNSPECIFIED constant is the spec of size 0 with no limit.
        collapsedHeight = 0;
        heightMetrics = null;
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    @Override
    public void setExpandableButton(View expandableButton) {
        this.expandableButton = expandableButton;
        // The icon listener is built now, so the icon view must already be findable when the
        // button is set.
        expandableButton.setOnClickListener(new OnExpandableClickListener(this, createAnimationListener(getExpandIconView()), getDuration()));
    }

    public void updateCollapseHeight() {
        collapsedHeight = 0;
        getCollapsedHeight();
    }
}
