/*
 * Opens the detail screen for one company point: start serializes DiscountsDetailFragment.Params
 * to JSON in the intent, and onCreate parses them back and puts a DiscountsDetailFragment into the
 * shared activity_discounts layout. The action bar home button acts like back.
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

public class DiscountsDetailDashboardActivity extends DiscountBaseDashboardActivity {
    private static final String TAG = DiscountsDetailDashboardActivity.class.getSimpleName();

    /**
     * Extra key for the JSON form of the params; a null params argument to start leaves it unset,
     * and onCreate then parses nothing and sees null.
     */
    private static final String EXTRA_PARAMS = "extra_params";

    public static void start(Context context, DiscountsDetailFragment.Params params) {
        Intent starter = new Intent(context, DiscountsDetailDashboardActivity.class);

        final Gson gson = ParserUtils.newGson();
        if (params != null) {
            final String json = gson.toJson(params);
            starter.putExtra(EXTRA_PARAMS, json);
        }

        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the transaction, since fragment_Content comes from this layout.
        setContentView(R.layout.activity_discounts);

        final DiscountsDetailFragment.Params params;
        final Gson gson = ParserUtils.newGson();
        if (getIntent().hasExtra(EXTRA_PARAMS)) {
            final String json = getIntent().getStringExtra(EXTRA_PARAMS);
            params = gson.fromJson(json, DiscountsDetailFragment.Params.class);
        } else
            params = null;

        // The fragment is added only when finishIfEmpty returns false for the parsed params, which
        // are null when the extra was absent.
        if (!finishIfEmpty(params)) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            Fragment discountsDetailFragment = DiscountsDetailFragment.newInstance(params);
            trans.replace(R.id.fragment_Content, discountsDetailFragment);
            trans.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume;
        switch (item.getItemId()) {
            // Home is treated as back; every other id goes to the base class.
            case android.R.id.home:
                onBackPressed();
                consume = true;
                break;
            default:
                consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }
}
