/*
 * A LinearLayout that implements Checkable by swapping its background. Checking saves the current
 * background and fills the view with checkedColor. Unchecking restores the saved background, or a
 * default item background when none was saved.
 */
package ru.raltenor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import ru.raltenor.R;
import ru.raltenor.utils.project.Logger;

public class CheckedLinearLayout extends LinearLayout implements Checkable {
    public CheckedLinearLayout(Context context){
        super(context);
    }

    public CheckedLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray ta = null;
        try {
            // Reads the first attribute of the CheckedLinearLayout styleable as a color,
            // defaulting to 0. Only this constructor sets checkedColor, so the others leave it
            // null and checking then paints color 0.
            ta = getContext().obtainStyledAttributes(attributeSet, R.styleable.CheckedLinearLayout, 0, 0);
            checkedColor = ta.getColor(0, 0);
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            if(ta != null){
                ta.recycle();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CheckedLinearLayout(Context context, AttributeSet attributeSet, int defaultStyle){
        super(context, attributeSet, defaultStyle);
    }

    public boolean checked;
    public Integer checkedColor;
    public Drawable savedBackground;

    public boolean isChecked() {
        return this.checked;
    }

    public void setBackgroundResource(int resId){
        super.setBackgroundResource(resId);
    }

    public void setChecked(boolean checked) {
        // Acting only on a real change stops a second setChecked(true) from saving the checked
        // color as the background to restore.
        if (this.checked != checked) {
            this.checked = checked;

            if (checked) {
                this.savedBackground = getBackground();
                setBackgroundColor(checkedColor != null ? checkedColor : 0);

            } else { // not checked
                if (savedBackground != null) {
                    // setBackground exists only from API 16, so older releases use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        setBackgroundDrawable(savedBackground);
                    } else {
                        setBackground(savedBackground);
                    }
                } else {
                    setBackgroundResource(R.drawable.abc_item_background_holo_light);
                }
            }
        }
    }

    public void toggle() {
        setChecked(!checked);
    }
}
