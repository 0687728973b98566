package ru.raltenor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

/**
 * Spinner date picker (the month is 0-based, as in Calendar) whose day column can be hidden for
 * month-only choices.
 */
public class AvDatePicker extends FrameLayout {

    public interface OnDateChangedListener {
        void onDateChanged(AvDatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public final DatePicker picker;

    public AvDatePicker(Context context) {
        this(context, null);
    }

    public AvDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the plain Widget.DatePicker style keeps the spinner mode, whatever the theme's picker
        picker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        picker.setCalendarViewShown(false);
        picker.setSpinnersShown(true);
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener listener) {
        picker.init(year, monthOfYear, dayOfMonth, listener == null ? null : new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int y, int m, int d) {
                listener.onDateChanged(AvDatePicker.this, y, m, d);
            }
        });
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        picker.updateDate(year, monthOfYear, dayOfMonth);
    }

    public int getYear() {
        return picker.getYear();
    }

    public int getMonth() {
        return picker.getMonth();
    }

    public int getDayOfMonth() {
        return picker.getDayOfMonth();
    }

    public void hideDay() {
        setDayVisibility(View.GONE);
    }

    public void showDay() {
        setDayVisibility(View.VISIBLE);
    }

    public final void setDayVisibility(int visibility) {
        int id = Resources.getSystem().getIdentifier("day", "id", "android");
        View day = id != 0 ? picker.findViewById(id) : null;
        if (day != null) {
            day.setVisibility(visibility);
        }
    }

    @Override
    public void clearFocus() {
        picker.clearFocus();
        super.clearFocus();
    }
}
