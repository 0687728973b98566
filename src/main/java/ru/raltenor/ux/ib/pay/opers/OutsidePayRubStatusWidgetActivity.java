/*
 * Full-screen host for the payment-status edit form, used on phones. start serializes the values
 * to JSON with Gson and puts them in the intent together with the widget id. onCreate parses them
 * back and attaches OutsidePayRubStatusWidgetFragment, which writes the result under that widget
 * id.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class OutsidePayRubStatusWidgetActivity extends SessionBaseFragmentActivity {

    public static final String EXTRA_WIDGET_ID = "extra_widget_id";
    public static final String EXTRA_VALUES = "extra_values";

    public static void start(Context context, int widgetId, EditStatusPayRubValues values) {
        Intent intent = new Intent(context, OutsidePayRubStatusWidgetActivity.class);
        intent.putExtra(EXTRA_WIDGET_ID, widgetId);
        intent.putExtra(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editplatelshikwidget);
        // The fragment is created only on first launch; after recreation the fragment manager
        // restores the one already attached.
        if (savedInstanceState == null) {
            // Falls back to 0 when the extra is missing.
            int widgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, 0);
            String valuesString = getIntent().getStringExtra(EXTRA_VALUES);

            EditStatusPayRubValues values =
                    ParserUtils.newGson().fromJson(valuesString, EditStatusPayRubValues.class);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = OutsidePayRubStatusWidgetFragment.newInstance(widgetId, values);
            ft.replace(R.id.fragment_Content, fragment);
            ft.commit();
        }
    }

}
