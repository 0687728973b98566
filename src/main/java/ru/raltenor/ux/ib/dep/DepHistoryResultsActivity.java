/*
 * Opens deposit history results filtered either by a count of the latest entries or by a date
 * range. Both start overloads go through startWithFilters, which stores only the filters actually
 * given. onCreate turns any absent extra back into null for
 * DepHistoryResultsFragment.createInstance.
 */
package ru.raltenor.ux.ib.dep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class DepHistoryResultsActivity extends SessionBaseFragmentActivity {

    public static final String TAG = DepHistoryResultsActivity.class.getSimpleName();

    //filtering for dates range
    public static final String EXTRA_DATE_FROM = "extra_date_from";
    public static final String EXTRA_DATE_TO = "extra_date_to";


    public static final String EXTRA_SHOW_LAST = "extra_show_last";

    public static void start(Context context, Integer showLast) {
        startWithFilters(context, showLast, null, null);
    }

    public static void start(Context context, String dateFrom, String dateTo) {
        startWithFilters(context, null, dateFrom, dateTo);
    }

    /**
     * A null showLast and a null or empty date are left out of the intent. For example,
     * start(context, 10) puts only EXTRA_SHOW_LAST=10, and startWithFilters(context, null, "", to)
     * puts only EXTRA_DATE_TO.
     */
    public static void startWithFilters(Context context, Integer showLast, String dateFrom, String dateTo) {
        Intent intent = new Intent(context, DepHistoryResultsActivity.class);

        if (null != showLast) {
            intent.putExtra(EXTRA_SHOW_LAST, (int) showLast);
        }
        if (!TextUtils.isEmpty(dateFrom)) {
            intent.putExtra(EXTRA_DATE_FROM, dateFrom);
        }

        if (!TextUtils.isEmpty(dateTo)) {
            intent.putExtra(EXTRA_DATE_TO, dateTo);
        }

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dep_history_results);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // hasExtra tells an absent count from a stored 0, so the getIntExtra default of 0 is never
        // passed on. Any missing filter reaches the fragment as null; for example, start(context,
        // 10) yields (10, null, null).
        DepHistoryResultsFragment fragment = DepHistoryResultsFragment.createInstance(
                getIntent().hasExtra(EXTRA_SHOW_LAST) ? Integer.valueOf(getIntent().getIntExtra(EXTRA_SHOW_LAST, 0)) : null,
                getIntent().hasExtra(EXTRA_DATE_FROM) ? getIntent().getStringExtra(EXTRA_DATE_FROM) : null,
                getIntent().hasExtra(EXTRA_DATE_TO) ? getIntent().getStringExtra(EXTRA_DATE_TO) : null
        );

        ft.replace(R.id.fragment_Content, fragment);

        ft.commit();
    }
}
