/*
 * Opens the sum-and-purpose editor for one widget as a full-screen activity. start packs the
 * widget id, the values as Gson JSON, and the income code list and chosen code as parcelables into
 * the intent. onCreate unpacks them under the same keys and hands them to
 * EditSumAndTargetWidgetFragment without a result receiver. As a result, that fragment's save
 * button has no receiver to report to from here.
 */
package ru.raltenor.ux.ib.pay.opers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import ru.raltenor.R;
import ru.raltenor.io.resp.IncomeCode;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class EditSumAndTargetWidgetActivity extends SessionBaseFragmentActivity {

    public static final String EXTRA_WIDGET_ID = "extra_widget_id";
    public static final String EXTRA_INCOME_CODES = "extra_income_codes";
    public static final String EXTRA_VALUES = "extra_values";
    public static final String EXTRA_CHOSEN_CODE = "extra_chosen_code";

    public static void start(Context context, int widgetId, EditSumAndTargetValues values, ArrayList<IncomeCode> incomeCodes,
                             IncomeCode chosenCode) {
        Intent intent = new Intent(context, EditSumAndTargetWidgetActivity.class);
        intent.putExtra(EXTRA_WIDGET_ID, widgetId);
        // Values travel as JSON text rather than as a parcelable, so onCreate must parse them back
        // with the same Gson setup.
        intent.putExtra(EXTRA_VALUES, ParserUtils.newGson().toJson(values));
        intent.putExtra(EXTRA_INCOME_CODES, incomeCodes);
        intent.putExtra(EXTRA_CHOSEN_CODE, chosenCode);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editplatelshikwidget);
        // A missing id falls back to 0, and the fragment then stores its data under the key "0".
        int widgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, 0);
        ArrayList<IncomeCode> incomeCodes = getIntent().getParcelableArrayListExtra(EXTRA_INCOME_CODES);
        String valuesJson = getIntent().getStringExtra(EXTRA_VALUES);
        // A missing or null values extra parses to null, and the fragment then starts with an
        // empty form.
        EditSumAndTargetValues values = ParserUtils.newGson().fromJson(valuesJson, EditSumAndTargetValues.class);
        IncomeCode chosenCode = getIntent().getParcelableExtra(EXTRA_CHOSEN_CODE);
        // Like InsidePayRubActivity this adds the fragment on the first create only, so after a
        // recreation the restored fragment keeps its state.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_Content, EditSumAndTargetWidgetFragment.newInstance(widgetId, values, incomeCodes, chosenCode));
            ft.commit();
        }
    }
}
