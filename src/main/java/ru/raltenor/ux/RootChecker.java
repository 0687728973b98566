/*
 * Decides whether the device is rooted and compares that result with the one saved earlier in the
 * given preferences. The result is stored as the string "true" or "false" under
 * "last_root_result". Depending on that comparison, check() either shows an alert tied to a system
 * settings option, or saves the current result and shows a root warning. Both dialogs are built
 * inside runOnUiThread on the owning activity.
 */
package ru.raltenor.ux;

import android.content.SharedPreferences;

import ru.raltenor.R;
import ru.raltenor.ui.AlertDialogFragment;
import ru.raltenor.utils.project.AlertDialogUtils;
import ru.raltenor.utils.project.PrefsExchanger;
import ru.raltenor.utils.project.RootUtils;
import ru.raltenor.utils.project.SystemUtils;
import ru.raltenor.ux.base.BaseFragmentActivity;

public class RootChecker {

	public final BaseFragmentActivity activity;
	/**
	 * Computed once in the constructor, so this instance does not see changes on the device made
	 * after that.
	 */
	public boolean rooted;
	public final SharedPreferences preferences;

	public RootChecker(BaseFragmentActivity activity, SharedPreferences preferences) {
		this.activity = activity;
		rooted = RootUtils.isDeviceRooted();
		this.preferences = preferences;
	}

	public void check() {
		// When isRootResultChanged returns true, the stored value is left untouched and only the
		// settings alert may appear; otherwise the current result is saved before any warning is
		// shown.
		if (isRootResultChanged()) {
			showRootAlert();
		} else {
			saveRootResult();
			if (rooted) {
				showRootWarning();
			}
		}
	}

	public final boolean isRootResultChanged() {
		String lastRoot = getLastRootResult(preferences);
		String currentlyRoot = String.valueOf(rooted);
		// A missing stored value is null, which never equals the current string, so the first run
		// returns false and takes the save path.
		return currentlyRoot.equals(lastRoot);
	}

	public final String getLastRootResult(SharedPreferences preferences) {
		return preferences.getString("last_root_result", null);
	}

	public final void saveRootResult() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("last_root_result", String.valueOf(rooted));
		PrefsExchanger.commit(editor);
	}

	public final void showRootWarning() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String title = activity.getTitle().toString();
				String message = activity.getString(R.string.ispolzovanie_bankovskogo_po_ne_bezopasno);
				AlertDialogFragment.OnSuccessListener successListener = new AlertDialogFragment.OnSuccessListener() {
					@Override
					public void onSuccess() {
						// Confirming the warning goes on to the settings alert, which shows
						// nothing unless the finish-activities option is enabled.
						RootChecker.runCheck(RootChecker.this);
					}
				};
				AlertDialogUtils.show(activity.getActivity(), title, message, successListener, null);
			}
		});
	}

	public final void showRootAlert() {

		// Returns without a dialog unless SystemUtils reports the finish-activities option as
		// enabled.
		if (!SystemUtils.isFinishActivitiesOptionEnabled(activity)) {
			return;
		}

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String title = activity.getTitle().toString();
				String message = activity.getString(R.string.v_nastroykah_ustanovlen_flag_ne_sohran_deystviya);
				AlertDialogFragment.OnSuccessListener successListener = AlertDialogFragment.OnSuccessListener.EMPTY;
				AlertDialogFragment.OnCancelListener cancelListener = null;
				// Confirming opens the development settings screen only when that screen can be
				// resolved; otherwise the dialog keeps the EMPTY success listener and a null
				// cancel listener.
				if (SystemUtils.isResolvedActionApplicationDevelopment(activity)) {
					successListener = new AlertDialogFragment.OnSuccessListener() {
						@Override
						public void onSuccess() {
							SystemUtils.startActionApplicationDevelopment(RootChecker.this.activity);
						}
					};
					cancelListener = AlertDialogFragment.OnCancelListener.EMPTY;
				}
				AlertDialogUtils.show(activity, title, message, successListener, cancelListener);
			}
		});
	}

	public static BaseFragmentActivity getActivity(RootChecker instance) {
		return instance.activity;
	}

	public static void runCheck(RootChecker instance) {
		instance.showRootAlert();
	}

}
