/*
 * Wraps two radio buttons inflated from ll_switch into a two-way switch that reports which side
 * was chosen to an OnSwitchListener. Each button gets its own ButtonCheckListener tagged LEFT or
 * RIGHT. That listener calls the shared onSwitchListener only when its button becomes checked.
 * initView also applies optional text, text colour and text size from the Switch styleable
 * attributes to both buttons. Both setCheckedButton and user taps reach the listener through the
 * same check listeners.
 */
package ru.raltenor.discounts.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ru.raltenor.discounts.R;
import ru.raltenor.utils.Logger;

/**
 * Переключатель.
 * Включает в себя 2 радио-кнопки.
 */

public class Switch extends LinearLayout {
    public RadioButton leftButton;
    public RadioButton rightButton;
    /**
     * Null until setOnSwitchListener is called; while it is null, check changes are ignored.
     */
    public OnSwitchListener onSwitchListener;

    public enum SwitchButton {
        LEFT, RIGHT
    }

    public interface OnSwitchListener {
        void onSwitch(SwitchButton switchButton);
    }

    public Switch(final Context context) {
        super(context);
        initView(context, null);
    }

    public Switch(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Switch(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Called from every constructor; attrs is null when the view is built in code.
     */
    public final void initView(final Context context, final AttributeSet attrs) {
        // Inflates with this view as root, so the button ids are found among its children.
        inflate(context, R.layout.ll_switch, this);
        RadioGroup rgGroup = (RadioGroup) findViewById(R.id.rg_group);
        leftButton = (RadioButton) findViewById(R.id.rb_leftButton);
        rightButton = (RadioButton) findViewById(R.id.rb_rightButton);

        // Each button gets its own listener instance, which carries the side it reports.
        CompoundButton.OnCheckedChangeListener ruleListener = new ButtonCheckListener(SwitchButton.LEFT);
        leftButton.setOnCheckedChangeListener(ruleListener);

        CompoundButton.OnCheckedChangeListener charterListener = new ButtonCheckListener(SwitchButton.RIGHT);
        rightButton.setOnCheckedChangeListener(charterListener);
        TypedArray typedArray = null;
        try {
            typedArray = getResources().obtainAttributes(attrs, R.styleable.Switch);
            // A resource id of 0 means the attribute is not set, so the button keeps the text from
            // its layout.
            int leftText = typedArray.getResourceId(R.styleable.Switch_leftText, 0);
            if (leftText != 0) {
                leftButton.setText(leftText);
            }
            int rightText = typedArray.getResourceId(R.styleable.Switch_rightText, 0);
            if (rightText != 0) {
                rightButton.setText(rightText);
            }
            // textColor is read as a resource id and resolved to a colour state list, so a plain
            // colour literal is not applied here.
            int textColor = typedArray.getResourceId(R.styleable.Switch_textColor, 0);
            if (textColor != 0) {
                ColorStateList colorList = getResources().getColorStateList(textColor);
                rightButton.setTextColor(colorList);
                leftButton.setTextColor(colorList);
            }
            int textSize = typedArray.getResourceId(R.styleable.Switch_textSize, 0);
            if (textSize != 0) {
                // In the layout editor a fixed 32 px is used instead of resolving the dimension
                // resource.
                int size = isInEditMode() ?
                        32 : getResources().getDimensionPixelSize(textSize);
                rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        } catch (Exception e) {
            Logger.e(e);
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    /**
     * Left is reported if both buttons read as checked; null is returned when neither is checked.
     */
    public SwitchButton getCheckedButton() {
        if (leftButton.isChecked()) {
            return SwitchButton.LEFT;
        } else if (rightButton.isChecked()) {
            return SwitchButton.RIGHT;
        } else {
            return null;
        }
    }

    public void setCheckedButton(final SwitchButton aButton) {
        // A null argument throws NullPointerException, because a Java switch on an enum calls
        // ordinal().
        switch (aButton) {
            case LEFT:
                // Checking a button that was unchecked fires its ButtonCheckListener, so
                // onSwitchListener is notified just as for a tap.
                leftButton.setChecked(true);
                break;
            case RIGHT:
                rightButton.setChecked(true);
                break;
            default:
                break;
        }
    }

    public void setOnSwitchListener(final OnSwitchListener switchListener) {
        onSwitchListener = switchListener;
    }

    /**
     * Обрабатывает изменение значений переключателей.
     */
    public class ButtonCheckListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Side passed to onSwitchListener when this listener's button becomes checked.
         */
        public SwitchButton button;

        public ButtonCheckListener(final SwitchButton aButton) {
            button = aButton;
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Unchecking is ignored, so when one side is unchecked and the other checked, only the
            // newly checked side is reported.
            if (isChecked && onSwitchListener != null) {
                onSwitchListener.onSwitch(button);
            }
        }
    }
}
