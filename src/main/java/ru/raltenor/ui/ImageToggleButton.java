/*
 * An image button that keeps a checked state, flips it on each click, and exposes it to drawable
 * selectors and accessibility. It can also dim its image while unchecked. setChecked is the one
 * place that stores the state, notifies the listeners and applies the alpha.
 */
package ru.raltenor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.ImageButton;

import ru.raltenor.R;

public class ImageToggleButton extends ImageButton implements Checkable {

	public static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	public interface OnCheckedChangeListener {
		void onCheckedChanged(ImageToggleButton buttonView, boolean isChecked);
	}

	public static final int NO_ALPHA = 255;
	public boolean checked;
	public OnCheckedChangeListener checkedListener;
	/**
	 * Listener set through setOnCheckedChangeListener; it is called before checkedListener.
	 */
	public OnCheckedChangeListener userCheckedListener;
	/**
	 * Set while listeners run, so a nested setChecked from a listener updates the state and
	 * drawable state but neither notifies again nor sets the alpha.
	 */
	public boolean checkedChangeInProgress;
	/**
	 * Image alpha used while unchecked; NO_ALPHA turns dimming off.
	 */
	public int alphaWhenUnchecked;

	public ImageToggleButton(Context context) {
		this(context, null);
	}

	public ImageToggleButton(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.imageToggleButton);
	}

	public ImageToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ImageToggleButton, defStyle, 0);
		alphaWhenUnchecked = a.getInt(1, NO_ALPHA);
		// The field is first set to the opposite of the XML value, so setChecked sees a change and
		// applies the drawable state and alpha: an XML value of true stores false, then
		// setChecked(true) runs its full path. No listeners are set yet, so none fire.
		setChecked(!(checked = !a.getBoolean(0, false)));
		a.recycle();
		setClickable(true);
		setFocusable(true);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved for state_checked.
		int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(ImageToggleButton.class.getSimpleName());
		event.setChecked(checked);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(ImageToggleButton.class.getSimpleName());
		info.setCheckable(true);
		info.setChecked(checked);
	}

	@Override
	public boolean performClick() {
		toggle();
		// Toggling before super means click listeners already see the new state.
		return super.performClick();
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();

			if (checkedChangeInProgress) {
				return;
			}
			checkedChangeInProgress = true;
			if (userCheckedListener != null) {
				userCheckedListener.onCheckedChanged(this, this.checked);
			}
			if (checkedListener != null) {
				checkedListener.onCheckedChanged(this, this.checked);
			}
			checkedChangeInProgress = false;

			// Alpha is applied only when dimming is configured: full alpha when checked,
			// alphaWhenUnchecked otherwise.
			if (alphaWhenUnchecked != NO_ALPHA && getDrawable() != null) {
				int alpha = checked ? NO_ALPHA : alphaWhenUnchecked;
				// Nothing is applied while no drawable is set.
				getDrawable().setAlpha(alpha);
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.userCheckedListener = listener;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
