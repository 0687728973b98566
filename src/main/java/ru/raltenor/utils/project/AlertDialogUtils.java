/*
 * Shows alert, error, date-picker and progress dialogs and a toast for a FragmentActivity. Most
 * show overloads fill in defaults and end in the nine-argument show, which builds an
 * AlertDialogFragment and adds it in a fragment transaction. The error helpers reuse these with
 * the localized error title.
 */
package ru.raltenor.utils.project;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.text.ParseException;
import java.util.Date;

import ru.raltenor.R;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.ui.DialogDateFromToFragment;

public class AlertDialogUtils {

	/**
	 * Shows a short toast with a fixed message, without checking the activity state.
	 */
	public static void notImplemented(FragmentActivity child) {
		CharSequence text = "Данный  раздел находится в разработке";
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(child, text, duration);
		toast.show();
	}
	
	/**
	 * Message-only dialog: the chain through the five-, six- and seven-argument overloads ends
	 * with no listeners, no layout and plain text, so no buttons are set.
	 */
	public static void show(FragmentActivity child, String title,
			String message) {
		show(child, title, message, null, null);
	}
	
	/**
	 * Supplies R.string.ok and R.string.otmena as the button labels.
	 */
	public static void show(final FragmentActivity child, String title, String message,
                            boolean isHtml, int layoutId, final AlertDialogFragment.OnSuccessListener sl,
                            final AlertDialogFragment.OnCancelListener cl) {
        show(child, title, message, isHtml, layoutId,
                R.string.ok, R.string.otmena, sl, cl);
    }

    /**
     * Does nothing when the activity is null or finishing. Title, message and layout are set only
     * when non-empty or non-zero, and a button label is resolved only if its listener is given.
     */
    public static void show(final FragmentActivity child, String title, String message,
                            boolean isHtml, int layoutId, @StringRes int successButtonSetup,
                            @StringRes int cancelButtonSetup, final AlertDialogFragment.OnSuccessListener sl,
                            final AlertDialogFragment.OnCancelListener cl) {

        if (child == null || child.isFinishing())
            return;

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
            builder.setMessageHtml(isHtml);
        }

        if (layoutId != 0) {
            builder.setLayout(layoutId);
        }

        if (sl != null) {
            builder.setSuccessListener(child.getString(successButtonSetup), sl);

            // A dialog with only a success button is not dismissed by outside taps.
            if (cl == null) {
                builder.setCancelOnTouchOutside(false);
            }
        }

        if (cl != null) {
            builder.setCancelListener(child.getString(cancelButtonSetup), cl);
        }

        AlertDialogFragment f = builder.build();

        // commitAllowingStateLoss lets the dialog be added even after the activity saved its
        // state; any exception from the transaction is logged through Logger.e, not thrown.
        try {
            FragmentTransaction ft = child.getSupportFragmentManager().beginTransaction();
            ft.add(f, null);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.e(e);
        }
	}

    public static void show(final FragmentActivity child, String title, int layoutId) {
        show(child, title, null, layoutId, null, null);
    }
	
	public static void show(final FragmentActivity child, String title, String message,
                            int layoutId, final AlertDialogFragment.OnSuccessListener sl, final AlertDialogFragment.OnCancelListener cl) {
        AlertDialogUtils.show(child, title, message, false, layoutId, sl, cl);
    }
	
	public static void show(final FragmentActivity child, String title, String message,
                            final AlertDialogFragment.OnSuccessListener sl, final AlertDialogFragment.OnCancelListener cl) {
        AlertDialogUtils.show(child, title, message, 0, sl, cl);
    }

    /**
     * Builds a dialog with no success button that outside taps do not close, and returns it so the
     * caller can dismiss it later. Returns null when the activity is null or finishing.
     */
    public static DialogFragment show(FragmentActivity child, String title, String message,
                                      AlertDialogFragment.OnCancelListener cl) {

        if (child == null || child.isFinishing())
            return null;

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        builder.setShowSuccessButton(false);
        builder.setCancelOnTouchOutside(false);

        // cl is passed as given, null included.
        builder.setCancelListener(cl);

        AlertDialogFragment f = builder.build();

        try {
            FragmentTransaction ft = child.getSupportFragmentManager().beginTransaction();
            ft.add(f, null);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.e(e);
        }

        return f;
    }
    
    /**
     * Adapts the two-date commit callback to a single date: dateFrom is dropped and only dateTo
     * reaches subclasses.
     */
    public abstract static class CommitDateCallback implements DialogDateFromToFragment.CommitCallback {
        public abstract void commit(String dateTo);

        @Override
        public final void commit(String dateFrom, String dateTo) {
            commit(dateTo);
        }
    }

    public static void showDatePicker(final FragmentActivity context, String title, final String maxDate, final String format, final CommitDateCallback commitCallback) {
        AlertDialogUtils.showDatePicker(context, title, maxDate, format, false, commitCallback);
    }

	/**
	 * maxDate is always parsed with DateUtils.DDMMYY_FORMAT whatever format says; format only goes
	 * into the dialog params. If parsing fails, the preselected date comes from
	 * DateUtils.getWeekBefore().
	 */
	public static void showDatePicker(final FragmentActivity context, String title, final String maxDate,
			final String format, boolean hideDay, final CommitDateCallback commitCallback) {
		
		Date maxDateObject;
		DialogDateFromToFragment.DialogDateFromToParams params = new DialogDateFromToFragment.DialogDateFromToParams();
		
		try {
			maxDateObject = DateUtils.DDMMYY_FORMAT.parse(maxDate);
		} catch (ParseException e) {
			maxDateObject = DateUtils.getWeekBefore();
		}
		
		params.selectToDate = maxDateObject;
		params.formatString = format;
		params.title = title;
		params.singleColumn = true;
		params.textButtonSubmit = context.getString(R.string.ok);
		
		params.hideDay = hideDay;
        DialogDateFromToFragment.showDialog(context, commitCallback, params);
    }

    /**
     * message is a string resource id, resolved before the dialog is shown.
     */
    public static void showError(FragmentActivity child, int message) {
        AlertDialogUtils.show(child, child.getString(R.string.error), child.getString(message));
    }

    /**
     * Chooses by runtime type: a String is shown as the message, an Integer is taken as a string
     * resource id, and anything else is shown through String.valueOf; null shows nothing.
     */
    public static void showError(FragmentActivity child, Object result) {
        if (result == null)
            return;
        if (result instanceof String) {
            AlertDialogUtils.showError(child, (String) result);
        } else if (result instanceof Integer) {
            AlertDialogUtils.showError(child, ((Integer) result).intValue());
        } else {
            AlertDialogUtils.showError(child, String.valueOf(result));
        }
    }

    public static void showError(FragmentActivity child, String message) {

        if (message == null)
            return;

        AlertDialogUtils.show(child, child.getString(R.string.error), message);
    }

    /**
     * The success listener gets the OK button and no cancel button is added.
     */
    public static void showError(FragmentActivity child, String message, AlertDialogFragment.OnSuccessListener successListener) {

        if (message == null)
            return;

        AlertDialogUtils.show(child, child.getString(R.string.error), message, successListener, null);
    }

    public static void showKeyDeleteError(FragmentActivity child) {
        showError(child, child.getString(R.string.delete_key_error));
    }

    /**
     * Resolves both resource ids to strings, then shows a standard ProgressDialog and returns it
     * so the caller can dismiss it.
     */
    public static ProgressDialog showProgress(FragmentActivity child, int titleId, int messageId) {

        Resources res = child.getResources();
        String title = res.getString(titleId);
        String message = res.getString(messageId);

        return ProgressDialog.show(child, title, message);
    }

    /**
     * Same as above but with no title.
     */
    public static ProgressDialog showProgress(FragmentActivity child, int messageId) {
        String message = child.getResources().getString(messageId);
        return ProgressDialog.show(child, null, message);
    }
}
