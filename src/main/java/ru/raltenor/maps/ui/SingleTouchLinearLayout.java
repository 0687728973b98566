/*
 * Lets only the first finger of a gesture reach the children; the down event of any extra pointer
 * is withheld.
 */
package ru.raltenor.maps.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SingleTouchLinearLayout extends LinearLayout {

	public boolean touchConsumed = false;

	public SingleTouchLinearLayout(Context context) {
		super(context);
	}

	public SingleTouchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SingleTouchLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A second finger's down is not dispatched; the return value repeats whether the first
		// down was consumed, as stored at ACTION_DOWN below.
		if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
			return touchConsumed;

		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			return touchConsumed = super.dispatchTouchEvent(ev);
		else
			return super.dispatchTouchEvent(ev);
	}
}
