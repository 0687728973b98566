package ru.raltenor.discounts.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.ImageButton;

import ru.raltenor.discounts.R;

/**
 * An ImageButton that keeps a checked state. It exposes that state to the drawable state and to
 * accessibility, and can dim its image while unchecked.
 */
public class ImageToggleButton extends ImageButton implements Checkable {
    public static final int NO_ALPHA = 255;

    /**
     * Interface definition for a callback to be invoked when the checked state
     * of a compound button changed.
     */
    public static interface OnCheckedChangeListener {
        /**
         * Called when the checked state of a compound button has changed.
         *
         * @param buttonView The compound button view whose state has changed.
         * @param isChecked  The new checked state.
         */
        void onCheckedChanged(ImageToggleButton buttonView, boolean isChecked);
    }

    /**
     * Flipped on every click through performClick, which calls toggle.
     */
    public boolean checked;

    /**
     * The drawable state to be simulated, as defined by
     * {@link android.R.attr#state_checked}.
     */
    public static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    /**
     * Interface to provide an additional listener that will get notified along the default listener.
     */
    public OnCheckedChangeListener extraCheckedChangeListener;

    /**
     * Default listener registered through {@link #setOnCheckedChangeListener}.
     */
    public OnCheckedChangeListener checkedChangeListener;

    /**
     * Flag used to prevent re-entrance of the onCheckedChange
     */
    public boolean isNotifying;

    /**
     * Represents the alpha value in range [0, 255] in XML layout that will be applied to image
     * when button is in unchecked state.
     *
     * @see R.styleable#ImageToggleButton_toggledAlpha
     */
    public int toggledAlpha;

    public ImageToggleButton(Context context) {
        this(context, null);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Generate the new state
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(ImageToggleButton.class.getSimpleName());
        event.setChecked(checked);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ImageToggleButton.class.getSimpleName());
        info.setCheckable(true);
        info.setChecked(checked);
    }

    @Override
    public boolean performClick() {
        // The state flips before the click listeners run, so they already see the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();

            // Avoid infinite recursions if checked state is set from a listener
            if (isNotifying) {
                return;
            }

            isNotifying = true;
            if (checkedChangeListener != null) {
                checkedChangeListener.onCheckedChanged(this, this.checked);
            }
            if (extraCheckedChangeListener != null) {
                extraCheckedChangeListener.onCheckedChanged(this, this.checked);
            }
            isNotifying = false;

            // Alpha is set only when toggledAlpha differs from 255. The image stays dimmed while
            // unchecked and goes back to full opacity when checked. Nothing is applied while no
            // drawable is set.
            if(toggledAlpha != NO_ALPHA && getDrawable() != null){
                getDrawable().setAlpha(!this.checked ? toggledAlpha : NO_ALPHA);
            }
        }
    }

    /**
     * Register a callback to be invoked when the checked state of this button
     * changes.
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public ImageToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.imageToggleButton);
    }

    public ImageToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ImageToggleButton, defStyle, 0);
        toggledAlpha = a.getInt(R.styleable.ImageToggleButton_toggledAlpha, NO_ALPHA);
        // start from the opposite state so that setChecked always applies the initial one
        checked = !a.getBoolean(R.styleable.ImageToggleButton_checked, false);
        setChecked(!checked);
        a.recycle();

        setClickable(true);
        setFocusable(true);
    }
}
