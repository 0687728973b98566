package ru.raltenor.ux.ib.pay.opers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 * Phone host for EditNumberWidgetFragment. The widget id and values arrive in the intent, with the
 * values as Gson JSON.
 */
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
        // A missing id defaults to 0.
        int id = getIntent().getIntExtra(EXTRA_WIDGET_ID, 0);
        String json = getIntent().getStringExtra(EXTRA_VALUES);
        EditNumberValues values = ParserUtils.newGson().fromJson(json, EditNumberValues.class);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace runs on every onCreate, so the fragment is always rebuilt from the intent
        // extras, including after re-creation.
        fragmentTransaction.replace(R.id.fragment_Content, EditNumberWidgetFragment.newInstance(id, values));
        fragmentTransaction.commit();
    }
}
