/*
 * Opens a date picker when a TextView is tapped, prefilled from that view's current text, and
 * ignores taps within a second of the last accepted one. The picked date comes back through
 * commitCallback into the subclass's handleCommit. The from and to subclasses write the new date
 * only when it keeps the from date on or before the to date. In month mode the pattern switches to
 * MM.yyyy at click time, before any commit is parsed with it.
 */
package ru.raltenor.ux.base;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.raltenor.R;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.DateUtils;
import ru.raltenor.utils.project.Logger;

public abstract class TextViewShowDatePickerClickListener implements View.OnClickListener {
    public FragmentActivity activity;
    public TextView textView;
    public String format;
    /**
     * Time in milliseconds of the last accepted click. It starts at 0 so the first click always
     * passes.
     */
    public long lastClickTime = 0;
    /**
     * When true, onClick replaces format with MM.yyyy and the picker is shown in month mode.
     */
    public boolean monthMode = false;
    /**
     * Built in each constructor. It forwards the picked date to handleCommit, so subclasses only
     * implement that method.
     */
    public AlertDialogUtils.CommitDateCallback commitCallback;

    public TextViewShowDatePickerClickListener(FragmentActivity activity, TextView textView, String format) {
        this.activity = activity;
        this.textView = textView;
        this.format = format;
        this.commitCallback = new AlertDialogUtils.CommitDateCallback() {
            @Override
            public void commit(String date) {
                handleCommit(date);
            }
        };
    }

    /**
     * Receives the picked date as a string and is expected to parse it with format.
     */
    public abstract void handleCommit(String date);

    /**
     * This constructor leaves format unset; with monthMode true, onClick assigns it before the
     * picker opens.
     */
    public TextViewShowDatePickerClickListener(FragmentActivity activity, TextView textView, boolean monthMode) {
        this.activity = activity;
        this.textView = textView;
        this.monthMode = monthMode;
        this.commitCallback = new AlertDialogUtils.CommitDateCallback() {
            @Override
            public void commit(String date) {
                handleCommit(date);
            }
        };
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Debounce: with clicks at 5000, 5600 and 6100 ms, the second is dropped (600 < 1000) and
        // lastClickTime stays 5000, so the third passes (1100 ms).
        if (now - lastClickTime < 1000) {
            return;
        }
        lastClickTime = now;

        String message = activity.getString(R.string.vyberite_datu);
        String selectedDate = textView.getText().toString();
        if (this.monthMode) {
            // Set on every click so that handleCommit, which runs later, parses with the month
            // pattern.
            this.format = "MM.yyyy";
            selectedDate = DateUtils.convert(selectedDate, "MM.yyyy", "dd.MM.yy");
        }

        AlertDialogUtils.showDatePicker(activity, message, selectedDate, this.format, monthMode, commitCallback);
    }

    /**
     * Both plain factories use the dd.MM.yy pattern; only the from side has a month-mode and
     * ignoreRange overload.
     */
    public static View.OnClickListener createFromListener(FragmentActivity activity, TextView fromView, TextView toView) {
        return new TextViewShowDatePickerClickListener.FromDateClickListener(activity, fromView, toView);
    }

    public static View.OnClickListener createToListener(FragmentActivity activity, TextView fromView, TextView toView) {
        return new TextViewShowDatePickerClickListener.ToDateClickListener(activity, fromView, toView);
    }

    public static View.OnClickListener createFromListener(FragmentActivity activity, TextView fromView, TextView toView, boolean monthMode, boolean ignoreRange) {
        return new TextViewShowDatePickerClickListener.FromDateClickListener(activity, fromView, toView, monthMode, ignoreRange);
    }

    public static class FromDateClickListener extends TextViewShowDatePickerClickListener {
        public final TextView fromView;
        public final TextView toView;
        /**
         * When true, any picked date is accepted, even one after the to date.
         */
        public boolean ignoreRange = false;

        public FromDateClickListener(FragmentActivity activity, TextView fromView, TextView toView) {
            super(activity, fromView, "dd.MM.yy");
            this.fromView = fromView;
            this.toView = toView;
        }

        public FromDateClickListener(FragmentActivity activity, TextView fromView, TextView toView, boolean monthMode, boolean ignoreRange) {
            super(activity, fromView, monthMode);
            this.fromView = fromView;
            this.toView = toView;
            this.ignoreRange = ignoreRange;
        }

        @Override
        public void handleCommit(String date) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(this.format);
                Date d = sdf.parse(date);
                Date toDate = sdf.parse(toView.getText().toString());
                // The date is accepted when it is on or before the to date. For example, with to
                // "10.03.24", picking "12.03.24" is after it and leaves the text unchanged. If
                // either string fails to parse, the error is logged and the text is unchanged.
                if (this.ignoreRange || d.before(toDate) || d.getTime() == toDate.getTime()) {
                    fromView.setText(date);
                }
            } catch (ParseException e) {
                Logger.e(e);
            }
        }
    }

    /**
     * Edits toView with the dd.MM.yy pattern, with no month mode.
     */
    public static class ToDateClickListener extends TextViewShowDatePickerClickListener {
        public final TextView fromView;
        public final TextView toView;

        public ToDateClickListener(FragmentActivity activity, TextView fromView, TextView toView) {
            super(activity, toView, "dd.MM.yy");
            this.fromView = fromView;
            this.toView = toView;
        }

        @Override
        public void handleCommit(String date) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(this.format);
                Date toDate = sdf.parse(date);
                Date fromDate = sdf.parse(fromView.getText().toString());
                // The date is accepted when the from date is on or before it. For example, with
                // from "05.03.24", picking "01.03.24" is rejected and "05.03.24" is accepted.
                if (fromDate.before(toDate) || fromDate.getTime() == toDate.getTime()) {
                    toView.setText(date);
                }
            } catch (ParseException e) {
                Logger.e(e);
            }
        }
    }
}
