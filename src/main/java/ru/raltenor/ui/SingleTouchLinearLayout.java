/*
 * Lets only the first finger's gesture reach the children: a secondary pointer down is not
 * dispatched and just repeats whether the first down was handled.
 */
package ru.raltenor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Предотвращение эффекта пробивания тача на сам лейаут.
 */
public class SingleTouchLinearLayout extends LinearLayout {
	public SingleTouchLinearLayout(Context context) {
		super(context);
	}

	public SingleTouchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public SingleTouchLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Result of dispatching the last ACTION_DOWN, reused for every later ACTION_POINTER_DOWN.
	 */
	public boolean touchHandled = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			return touchHandled;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			return touchHandled = super.dispatchTouchEvent(ev);
		}
		// Moves, ups and all other actions pass through as usual.
		return super.dispatchTouchEvent(ev);
	}
}
