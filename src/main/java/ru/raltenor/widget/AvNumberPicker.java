package ru.raltenor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * NumberPicker over a list of display values: setting the values also sets the range, and the
 * value shown can be read back as text.
 */
public class AvNumberPicker extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(AvNumberPicker picker, int oldVal, int newVal);
    }

    public AvNumberPicker(Context context) {
        super(context);
    }

    public AvNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(AvNumberPicker.this, oldVal, newVal);
            }
        });
    }

    /**
     * The range follows the array (0 .. length-1); the current position is kept when it still
     * fits, otherwise the picker moves to the last value.
     */
    @Override
    public void setDisplayedValues(String[] displayedValues) {
        super.setDisplayedValues(null);
        setMinValue(0);
        if (displayedValues == null || displayedValues.length == 0) {
            setMaxValue(0);
            return;
        }
        setMaxValue(displayedValues.length - 1);
        super.setDisplayedValues(displayedValues);
    }

    public String getDisplayValue() {
        String[] values = getDisplayedValues();
        if (values == null) {
            return String.valueOf(getValue());
        }
        int index = getValue() - getMinValue();
        return index >= 0 && index < values.length ? values[index] : null;
    }
}
