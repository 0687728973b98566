/*
 * Dashboard screen that hosts a DiscountValidityFragment. start encodes the Params as Gson JSON in
 * the intent. onCreate decodes the JSON and hands the Params to the fragment, or finishes if the
 * extra is absent.
 */
package ru.raltenor.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.MenuItem;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.ParserUtils;

public class DiscountValidityDashboardActivity extends DiscountBaseDashboardActivity {

    private static final String TAG = DiscountValidityDashboardActivity.class.getSimpleName();

    private static final String EXTRA_PARAMS = "extra_params";

    private DiscountValidityFragment.Params params;

    /**
     * Params travel as a JSON string instead of as a Serializable. When params is null, no extra
     * is added, so onCreate calls finish right away.
     */
    public static void start(final Context context, DiscountValidityFragment.Params params) {

        Intent intent = new Intent(context, DiscountValidityDashboardActivity.class);
        if (params != null) {
            Gson parser = ParserUtils.newGson();
            String json = parser.toJson(params);
            intent.putExtra(EXTRA_PARAMS, json);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discounts);
        Gson parser = ParserUtils.newGson();
        // The JSON is decoded here only so newInstance can encode it again into the fragment
        // arguments. The params field keeps the decoded copy.
        if (getIntent().hasExtra(EXTRA_PARAMS)) {
            String json = getIntent().getStringExtra(EXTRA_PARAMS);
            params = parser.fromJson(json, DiscountValidityFragment.Params.class);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = DiscountValidityFragment.newInstance(params);
            ft.replace(R.id.fragment_Content, fragment);
            ft.commit();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            // The home (up) button behaves like back and closes this screen. Every other item goes
            // to the parent's handler.
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
