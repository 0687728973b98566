/*
 * A LinearLayout that acts as a Checkable. Checking it replaces its background with a solid
 * colour, and unchecking it puts back the background saved at check time. The colour comes from
 * the checkedBackgroundColor attribute, which only the two-argument constructor reads.
 */
package ru.raltenor.discounts.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import ru.raltenor.discounts.R;
import ru.raltenor.utils.Logger;

public class CheckedLinearLayout extends LinearLayout implements Checkable {

    public boolean checked;
    public Drawable originalBackground;
    /**
     * Stays null after the one- and three-argument constructors.
     */
    public Integer checkedBackgroundColor;

    public CheckedLinearLayout(final Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CheckedLinearLayout(
            final Context context,
            final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckedLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // A failure while reading the attributes is only logged and can leave the colour null; the
        // TypedArray is recycled either way.
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.CheckedLinearLayout, 0, 0);
            checkedBackgroundColor = a.getColor(R.styleable.CheckedLinearLayout_checkedBackgroundColor, Color.TRANSPARENT);
        } catch (final Exception e) {
            Logger.e(e);
        } finally {
            if(a != null) {
                a.recycle();
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setBackgroundResource(int res) {
        super.setBackgroundResource(res);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setChecked(final boolean checked) {
        // The early return stops a second check from saving the colour background over the real
        // one held in originalBackground.
        if(this.checked == checked) { return; }
        this.checked = checked;
        if (checked) {
            originalBackground = getBackground();
            // A colour not set by the attribute constructor falls back to transparent.
            setBackgroundColor(checkedBackgroundColor != null ? checkedBackgroundColor : Color.TRANSPARENT);
        } else {
            // No saved background means the view had none when it was checked; it then gets the
            // item background drawable instead of staying coloured.
            if (originalBackground != null) {
                // setBackground exists only from API 16, so older versions use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    setBackgroundDrawable(originalBackground);
                } else {
                    setBackground(originalBackground);
                }
            } else {
                setBackgroundResource(R.drawable.abc_item_background_holo_light);

            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);

    }


}
