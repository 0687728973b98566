package ru.raltenor.discounts.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Разрешает обработку только первого касания.
 */
public class SingleTouchLinearLayout extends LinearLayout {

	/**
	 * Результат обработки первого касания текущего жеста.
	 */
	public boolean touchHandled = false;

	public SingleTouchLinearLayout(final Context context) {
		super(context);
	}

	public SingleTouchLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SingleTouchLinearLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// A second finger gets the result of the first touch and never reaches the children.
		if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			// Пытаемся поймать 2-ое касание экрана
			return touchHandled;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Обрабатываем первое касание экрана и запоминаем результат
			// для последующих касаний текущего жеста
			touchHandled = super.dispatchTouchEvent(ev);
			// The stored result also answers later pointer-down events of the same gesture.
			return touchHandled;
		} else {
			// Остальные события обрабатываем штатно.
			return super.dispatchTouchEvent(ev);
		}

	}
}
