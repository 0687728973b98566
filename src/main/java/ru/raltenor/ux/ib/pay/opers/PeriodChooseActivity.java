/*
 * Hosts the fragment for choosing a tax period for a given widget. start passes the widget id in
 * the intent. onCreate attaches the fragment built by createPeriodsFragment, which copies that id
 * into PeriodChooseParams.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class PeriodChooseActivity extends SessionBaseFragmentActivity {

    public static final String TAG = PeriodChooseActivity.class.getSimpleName();
    public static final String EXTRA_WIDGET_ID = "extra_widget_id";

    public static void start(Context context, int widgetId) {
        Intent intent = new Intent(context, PeriodChooseActivity.class);
        intent.putExtra(EXTRA_WIDGET_ID, widgetId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perevod_kbk);
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_Content, createPeriodsFragment());
            ft.commit();
        }
    }

    public final PeriodsChooseFragment createPeriodsFragment() {
        PeriodChooseParams params = new PeriodChooseParams();
        // A missing extra gives widget id 0.
        int widgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, 0);
        params.widgetId = widgetId;

        return PeriodsChooseFragment.newInstance(params);
    }

}
