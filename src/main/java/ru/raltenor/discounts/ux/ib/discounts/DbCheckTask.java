/*
 * Checks off the UI thread whether the local discounts database is current, then on the UI thread
 * either shows the fragment's main content or starts initialisation with a dialog. An
 * InitResultCallback is passed this task so it can reach the fragment and the stored activity once
 * initialisation ends.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import ru.raltenor.discounts.service.local.LocalService;

public class DbCheckTask extends AsyncTask<FragmentActivity, Void, Boolean> {
    final DiscountsTabletFragment fragment;
    /**
     * Written in doInBackground on the worker thread and read in onPostExecute on the UI thread;
     * volatile makes the write visible there.
     */
    public volatile FragmentActivity activity;


    public DbCheckTask(DiscountsTabletFragment fragment) {
        this.fragment = fragment;
    }

    public static FragmentActivity getActivity(DbCheckTask task) {
        return task.activity;
    }

    @Override
    public Boolean doInBackground(FragmentActivity... params) {
        // The activity comes from execute's first argument, so the task must be executed with at
        // least one activity.
        activity = params[0];
        return LocalService.isActualDiscountsDB(activity);
    }

    @Override
    public void onPostExecute(Boolean actualDB) {
        if (actualDB)
            DiscountsTabletFragment.showMainFragmentsOf(fragment);
        else {
            // Initialisation runs asynchronously; the callback re-checks that the fragment is
            // still added before it touches the UI.
            InitResultCallback callback = new InitResultCallback(this);
            LocalService.startInitDiscountsWithDialog(activity, callback);
        }
    }
}
