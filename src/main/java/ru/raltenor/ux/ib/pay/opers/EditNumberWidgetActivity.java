/*
 * Hosts EditNumberWidgetFragment for the phone path of EditNumberWidget. start passes the widget
 * id and the current values as Gson JSON, and onCreate parses the JSON and gives both to a new
 * fragment in fragment_Content.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class EditNumberWidgetActivity extends SessionBaseFragmentActivity {
    public static final String EXTRA_VALUES = "extra_values";
    public static final String EXTRA_WIDGET_ID = "extra_widget_id";

    public static void start(Context context, int widgetId, EditNumberValues values) {
        Intent starter = new Intent(context, EditNumberWidgetActivity.class);
        starter.putExtra(EXTRA_WIDGET_ID, widgetId);
        starter.putExtra(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editplatelshikwidget);
        // Falls back to 0 when no id was passed.
        int id = getIntent().getIntExtra(EXTRA_WIDGET_ID, 0);
        String json = getIntent().getStringExtra(EXTRA_VALUES);
        // The JSON becomes a new object, so edits in the fragment do not touch the widget's own
        // values.
        EditNumberValues values = ParserUtils.newGson().fromJson(json, EditNumberValues.class);
        // Only on the first create; after a re-creation the restored fragment keeps the edits.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_Content, EditNumberWidgetFragment.newInstance(id, values));
            fragmentTransaction.commit();
        }
    }
}
