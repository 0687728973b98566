/*
 * Guesses on each measure pass whether the soft keyboard is showing. It compares the height
 * offered to this layout with the display height below the window's visible top. It reports the
 * result to an optional listener, then measures as a normal LinearLayout.
 */
package ru.raltenor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ru.raltenor.R;

public class LinearLayoutThatDetectKeyboard extends LinearLayout{

	/**Обработчик событий показа виртуальной клавиатруры*/
	public interface KeyboardListener {
		/**Вызывается когда пользователь показал виртуальную клавиатуру либо наоборот
		 * @param height высота окна
		 * @param visible видна ли виртуальная клавиатура
		 */
        void onSoftKeyboardShown(int height, boolean visible);
    }

    public KeyboardListener keyboardListener;
    public Rect visibleFrame = new Rect();

    public LinearLayoutThatDetectKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
        // The context must be an Activity, since the window and display are taken from it.
        final Activity activity = (Activity)getContext();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        final int height = visibleFrame.top;
        // This is the display height not offered to the layout below the visible top: display
        // 1920, top 75 and proposed 1000 leave 845, reported as visible when that exceeds the
        // keyboard_height dimension.
        final int sizeDiff = activity.getWindowManager().getDefaultDisplay().getHeight()-
                             height - proposedheight;
        // The listener can be called on every measure pass, including with unchanged values.
        if (keyboardListener != null)
        keyboardListener.onSoftKeyboardShown(
                proposedheight,
                (sizeDiff > getResources().getDimension(R.dimen.keyboard_height)) ? true : false);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Установка обработчика событий сворачивания виртуальной клавиатуры 
     * @param listener обработчик
     */
    public void setKeyboardListener(final KeyboardListener listener) {
        keyboardListener = listener;
    }
}
