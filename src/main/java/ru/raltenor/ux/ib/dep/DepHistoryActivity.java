/*
 * Hosts the deposit-history date-range fragment and hands the range the user commits to the
 * results screen, then closes itself.
 */
package ru.raltenor.ux.ib.dep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ui.DialogDateFromToFragment;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class DepHistoryActivity extends SessionBaseFragmentActivity {

    public static final String TAG = DepHistoryActivity.class.getSimpleName();

    public static void start(Context context) {
        Intent intent = new Intent(context, DepHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dephistory);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The commit callback moves to the UI thread with runOnUiThread, then starts
        // DepHistoryResultsActivity with both dates. Finishing this activity takes the picker off
        // the back stack, so Back from the results skips it.
        DepsHistoryFragment fragment = DepsHistoryFragment.newInstance(new DialogDateFromToFragment.CommitCallback() {
            @Override
            public void commit(final String dateFrom, final String dateTo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DepHistoryResultsActivity.start(DepHistoryActivity.this, dateFrom, dateTo);
                        DepHistoryActivity.this.finish();
                    }
                });
            }
        });

        // replace swaps out whatever fragment_Content already holds.
        ft.replace(R.id.fragment_Content, fragment);

        ft.commit();
    }
}
