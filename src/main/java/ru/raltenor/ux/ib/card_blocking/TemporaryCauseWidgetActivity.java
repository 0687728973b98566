/*
 * Hosts the full-screen cause editor. start packs the current cause and the widget id into the
 * launch intent, and onCreate passes them to a TemporaryCauseWidgetFragment placed in
 * fragment_Content. The fragment does the editing and saving; the activity supplies only the
 * layout and the options menu.
 */
package ru.raltenor.ux.ib.card_blocking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class TemporaryCauseWidgetActivity extends SessionBaseFragmentActivity{

    public static final String TAG = TemporaryCauseWidgetActivity.class.getSimpleName();

    public static final String EXTRA_CAUSE = "extra_cause";
    /**
     * These names match the behavior's extras, but the values reach the behavior through
     * newInstance arguments, not from this intent.
     */
    public static final String EXTRA_WIDGET_ID = "extra_widget_id";

    public static void start(Context context, String cause, int widgetId){
        final Intent intent = new Intent(context, TemporaryCauseWidgetActivity.class);
        intent.putExtra(EXTRA_CAUSE, cause);
        intent.putExtra(EXTRA_WIDGET_ID, widgetId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temporarycausewidget);
        String cause = getIntent().getStringExtra(EXTRA_CAUSE);
        // A missing id defaults to 0, which then becomes the storage key "0".
        int widgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, 0);
        final FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = fm.beginTransaction();
            // Runs only on the first create; after a recreation the restored fragment is kept.
            transaction.replace(ru.raltenor.R.id.fragment_Content,  TemporaryCauseWidgetFragment.newInstance(cause, widgetId));
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated before the superclass call, whose boolean result decides whether
        // the menu is shown.
        getMenuInflater().inflate(ru.raltenor.R.menu.menu_temporarycausewidget, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
