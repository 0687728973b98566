/*
 * Opens the detail screen for one company point on the dashboard side. start serializes
 * DiscountsDetailFragment.Params to JSON in an extra, and onCreate parses it back and puts a
 * DiscountsDetailFragment into fragment_Content. If start gets null params, the intent has no
 * extra, so onCreate ends up with null params and passes them to finishIfEmpty.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.discounts.R;
import ru.raltenor.utils.project.ParserUtils;

public class DiscountsDetailDashboardActivity extends DiscountBaseDashboardActivity {

    public static final String TAG = DiscountsDetailDashboardActivity.class.getSimpleName();
    public static final String EXTRA_PARAMS = "extra_params";

    public static void start(final Context context, final DiscountsDetailFragment.Params params) {
        Intent starter = new Intent(context, DiscountsDetailDashboardActivity.class);
        Gson gson = ParserUtils.newGson();
        if (params != null) {
            starter.putExtra(EXTRA_PARAMS, gson.toJson(params));
        }
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_discounts);

        Gson gson = ParserUtils.newGson();

        DiscountsDetailFragment.Params params = null;
        if (this.getIntent().hasExtra(EXTRA_PARAMS)) {
            String json = this.getIntent().getStringExtra(EXTRA_PARAMS);
            params = gson.fromJson(json, DiscountsDetailFragment.Params.class);
        }


        // params is null when the extra is missing. The early return keeps a fragment from being
        // built when finishIfEmpty reports the params empty.
        if (finishIfEmpty(params)) return;

        final FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        DiscountsDetailFragment discountsDetailFragment = DiscountsDetailFragment.newInstance(params);
        ft.replace(R.id.fragment_Content, discountsDetailFragment);
        // Not added to the back stack, so back leaves the activity.
        ft.commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();

        // Up navigation behaves exactly like back.
        if (itemId == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
