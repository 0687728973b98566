/*
 * Shows simple alert dialogs with an OK button and an optional cancel path. The error helpers
 * title the dialog with the discount_error string and route every call into the five-argument
 * show. A null onCancelListener makes the dialog non-cancelable, so the user can only close it
 * with OK.
 */
package ru.raltenor.discounts.utils;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import ru.raltenor.discounts.R;
import ru.raltenor.discounts.ui.AlertDialogFragment;

public class AlertDialogUtils {

	public static void show(FragmentActivity fragmentActivity, String title, String message) {
		show(fragmentActivity, title, message, null, null);
	}

    /**
     * Dispatches on the runtime type. An Integer is treated as a string resource id, a String is
     * shown as is, and anything else is shown through String.valueOf. A null error shows nothing.
     */
    public static void showError(FragmentActivity activity, Object error) {
        if (error == null) return;
        if (error instanceof String) showError(activity, (String) error);
        else if (error instanceof Integer) showError(activity, ((Integer) error).intValue());
        else showError(activity, String.valueOf(error));
    }

    /**
	 *
	 * @param fragmentActivity
	 * @param title
	 * @param message
	 * @param onSuccessListener
	 * @param onCancelListener getting null onCancelListener, dialog getting no cancelable
	 */
	public static void show(FragmentActivity fragmentActivity, String title, String message, AlertDialogFragment.OnSuccessListener onSuccessListener,
							AlertDialogFragment.OnCancelListener onCancelListener) {
		// Skips showing when the activity is gone or finishing, since building a dialog on a
		// finishing activity is not allowed to show.
		if (fragmentActivity == null || fragmentActivity.isFinishing()) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
		if (!TextUtils.isEmpty(title))
			builder.setTitle(title);
		if (!TextUtils.isEmpty(message))
			builder.setMessage(message);
		// The positive button always dismisses the dialog; onSuccess runs only if a listener was
		// given.
		builder.setPositiveButton(fragmentActivity.getString(R.string.ok), (dialog, which) -> {
			if (onSuccessListener != null) {
				onSuccessListener.onSuccess();
			}
		});
		// Without a cancel listener, back press and outside touch cannot dismiss the dialog, and
		// no negative button is added.
		if (onCancelListener == null)
			builder.setCancelable(false);
		if (onCancelListener != null) {
			builder.setNegativeButton(fragmentActivity.getString(R.string.otmena), (dialog, which) -> onCancelListener.onCancel());
			// Cancelling by back press or outside touch reports through the same onCancel as the
			// negative button.
			builder.setOnCancelListener(dialog -> onCancelListener.onCancel());
		}
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public static void showError(FragmentActivity fragmentActivity, String error) {
		if (error == null) return;
		show(fragmentActivity, fragmentActivity.getString(R.string.discount_error), error);
	}

    public static void showError(FragmentActivity fragmentActivity, String error, AlertDialogFragment.OnSuccessListener onSuccessListener) {
        if (error == null) return;
        show(fragmentActivity, fragmentActivity.getString(R.string.discount_error), error, onSuccessListener, null);
    }

	/**
	 * error is a string resource id and is resolved here, so it must be a valid id.
	 */
	public static void showError(FragmentActivity fragmentActivity, int error) {
		show(fragmentActivity, fragmentActivity.getString(R.string.discount_error), fragmentActivity.getString(error));
	}
}
