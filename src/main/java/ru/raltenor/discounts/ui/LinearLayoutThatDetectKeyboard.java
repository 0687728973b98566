/*
 * Reports on every measure pass whether the soft keyboard appears to be open. It compares the
 * display height with the top of the window's visible frame plus the height this layout is
 * offered. When the gap exceeds the keyboard_height dimension, the listener is told the keyboard
 * is showing.
 */
package ru.raltenor.discounts.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;

import ru.raltenor.discounts.R;

/**
 * This layout is used to inform through callback {@link ru.raltenor.discounts.ui.LinearLayoutThatDetectKeyboard.KeyboardListener}
 * when soft keyboard is shown
 */
public class LinearLayoutThatDetectKeyboard extends LinearLayout {

    public KeyboardListener keyboardListener;
    public Rect visibleFrame;

    public LinearLayoutThatDetectKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        visibleFrame = new Rect();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The cast throws unless the layout lives in an Activity.
        Activity curActivity = ((Activity) getContext());
        curActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        int actualHeight = visibleFrame.top;
        WindowManager wm = curActivity.getWindowManager();
        int realHeight = wm.getDefaultDisplay().getHeight();
        // basic logic to check whether soft keyboard is showing or not
        boolean isShown = (realHeight - actualHeight - height) > getResources().getDimension(R.dimen.keyboard_height);
        // Called before super.onMeasure, on every measure pass, even when the result has not
        // changed.
        if (keyboardListener != null) {
            keyboardListener.onSoftKeyboardShown(height, isShown);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    public interface KeyboardListener {
        void onSoftKeyboardShown(int height, boolean showing);
    }
}
