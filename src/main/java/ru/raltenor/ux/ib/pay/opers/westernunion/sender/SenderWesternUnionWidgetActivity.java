/*
 * Hosts SenderWesternUnionWidgetFragment on its own screen. start puts the calling widget's view
 * id and its values, as Gson JSON, into the intent. On first creation, onCreate decodes both and
 * adds the fragment; on re-creation it leaves the restored fragment alone.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.sender;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class SenderWesternUnionWidgetActivity extends SessionBaseFragmentActivity {

    public static final String EXTRA_WIDGET_ID = "extra_widget_id";
    public static final String EXTRA_VALUES = "extra_values";
    public static final String EXTRA_RESULT = "extra_result";

    public static void start(Context context, int viewId, SenderWesternValues values) {
        Intent i = new Intent(context, SenderWesternUnionWidgetActivity.class);
        // The view id lets the fragment return results under the key that the widget's readValues
        // looks up.
        i.putExtra(EXTRA_WIDGET_ID, viewId);
        i.putExtra(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_widget);
        if (savedInstanceState == null) {
            // A missing id defaults to 0.
            int viewId = getIntent().getIntExtra(EXTRA_WIDGET_ID, 0);
            String valuesString = getIntent().getStringExtra(EXTRA_VALUES);
            // Gson returns null if the values extra is missing.
            SenderWesternValues values = ParserUtils.newGson().fromJson(valuesString, SenderWesternValues.class);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_Content, SenderWesternUnionWidgetFragment.newInstance(viewId, values));
            ft.commit();
        }
    }

}
