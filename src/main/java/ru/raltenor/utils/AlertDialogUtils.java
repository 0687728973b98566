/*
 * Shows dialogs for an activity: alert dialogs built with AlertDialogFragment.Builder and added
 * through the support fragment manager, progress dialogs, a toast and a date picker. Every
 * showError and show overload ends in the six-argument show, which fills in only the parts that
 * were given. showDatePicker feeds DialogDateFromToFragment with single-column parameters.
 * CommitDateCallback narrows that fragment's two-date callback to one date.
 */
package ru.raltenor.utils;

import android.app.ProgressDialog;
import android.content.res.Resources;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import java.text.ParseException;
import java.util.Date;

import ru.raltenor.R;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.ui.DialogDateFromToFragment;
import ru.raltenor.utils.project.DateUtils;

/**
 * Общие AlertDialog
 */
public class AlertDialogUtils {
    /**
     * An Integer is taken as a string resource id, and any other non-String object is shown
     * through String.valueOf; null shows nothing.
     */
    public static void showError(FragmentActivity activity, Object error) {
        if(error != null) {
            if(error instanceof String) {
                showError(activity, (String)error);
            } else if(error instanceof Integer) {
                showError(activity, ((Integer)error).intValue());
            } else {
                showError(activity, String.valueOf(error));
            }
        }
    }

    public static void showError(FragmentActivity activity, String error) {
        if (error != null) {
            show(activity, activity.getString(R.string.error), error);
        }
    }

    public static void showError(FragmentActivity activity, String error, AlertDialogFragment.OnSuccessListener onSuccessListener) {
        if (error != null) {
            show(activity, activity.getString(R.string.error), error, onSuccessListener, null);
        }
    }

    /**
     * The text is looked up before show checks the activity, so this overload needs a non-null
     * activity and a valid string resource id.
     */
    public static void showError(FragmentActivity activity, int error) {
        final String title = activity.getString(R.string.error);
        final String message = activity.getString(error);

        show(activity, title, message);
    }

    public static void show(FragmentActivity activity, String title, String message) {
        show(activity, title, message, null, null);
    }

    /**
     * The body comes from the layout; the null message is left off by show.
     */
    public static void show(FragmentActivity activity, String title, int layout) {
        show(activity, title, null, layout, null, null);
    }

    public static void show(FragmentActivity activity, String title, String message,
                            AlertDialogFragment.OnSuccessListener successListener,
                            AlertDialogFragment.OnCancelListener cancelListener) {
        show(activity, title, message, 0, successListener, cancelListener);
    }

    /**
     * Returns without showing anything when the activity is null or finishing. An empty title, an
     * empty message or a layout of 0 is left off the builder.
     */
    public static void show(FragmentActivity activity, String title, String message, int layout,
                            AlertDialogFragment.OnSuccessListener successListener,
                            AlertDialogFragment.OnCancelListener cancelListener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialogFragment.Builder builder;
        builder = new AlertDialogFragment.Builder();

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        if (layout != 0) {
            builder.setLayout(layout);
        }

        // With only an OK action, the dialog is kept from being cancelled by a touch outside it;
        // once a cancel listener is given, outside touches follow the builder's default.
        if (successListener != null) {
            builder.setSuccessListener(activity.getString(R.string.ok), successListener);
            if(cancelListener == null)
                builder.setCancelOnTouchOutside(false);
        }

        if (cancelListener != null) {
            builder.setCancelListener(activity.getString(R.string.otmena), cancelListener);
        }

        AlertDialogFragment dialogFragment = builder.build();

        try {
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            // Added without a tag. commitAllowingStateLoss does not throw after the activity has
            // saved its state, though the dialog may then not survive a restore; other failures
            // are only logged.
            transaction.add(dialogFragment, null);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * The dialog is returned because the caller must dismiss it.
     */
    public static ProgressDialog showProgress(FragmentActivity activity, int titleRes , int messageRes) {
        Resources res = activity.getResources();
        return ProgressDialog.show(activity, res.getString(titleRes), res.getString(messageRes));
    }

    public static ProgressDialog showProgress(FragmentActivity activity, int messageRes) {
        Resources res = activity.getResources();
        return ProgressDialog.show(activity, null,  res.getString(messageRes));
    }

    /**
     * Shows a short toast with a fixed text, whatever the section.
     */
    public static void notImplemented(FragmentActivity activity) {
        Toast toast = Toast.makeText(activity,
                "Данный  раздел находится в разработке",
                Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showDatePicker(FragmentActivity act, String title, String currentDateString, String dateFormatString, CommitDateCallback callback) {
        showDatePicker(act, title, currentDateString, dateFormatString, false, callback);
    }

    /**
     * currentDateString is always parsed with DateUtils.DDMMYY_FORMAT, independent of
     * dateFormatString, and a ParseException falls back to DateUtils.getWeekBefore(). Only the end
     * date is preselected, and needHideDay is passed on as hideDay.
     */
    public static void showDatePicker(FragmentActivity act, String title, String currentDateString, String dateFormatString, boolean needHideDay, CommitDateCallback callback) {
        DialogDateFromToFragment.DialogDateFromToParams params = new DialogDateFromToFragment.DialogDateFromToParams();
        Date currentDate;
        try {
            currentDate = DateUtils.DDMMYY_FORMAT.parse(currentDateString);
        } catch (ParseException e) {
            currentDate = DateUtils.getWeekBefore();
        }
        params.selectToDate = currentDate;
        params.formatString = dateFormatString;
        params.title = title;
        params.singleColumn = true;
        params.textButtonSubmit = act.getString(R.string.ok);
        params.hideDay = needHideDay;

        DialogDateFromToFragment.showDialog(act, callback, params);
    }

    /**
     * The two-date commit is final and forwards only dateTo, the date this picker preselects;
     * subclasses implement the one-argument commit.
     */
    public static abstract class CommitDateCallback implements DialogDateFromToFragment.CommitCallback {
        @Override
        public final void commit(String dateFrom, String dateTo) {
            commit(dateTo);
        }

        public abstract void commit(String commitDate);
    }
}
