/*
 * Menu-side counterpart of the dashboard detail screen. It uses the same extra key and the same
 * Gson JSON round trip of DiscountsDetailFragment.Params into a DiscountsDetailFragment. Unlike
 * the dashboard version, it checks only whether the extra is present, not the parsed value.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.discounts.R;
import ru.raltenor.utils.project.ParserUtils;

public class DiscountsDetailMenuActivity extends DiscountBaseMenuActivity {

    public static final String TAG = DiscountsDetailMenuActivity.class.getSimpleName();

    public static final String EXTRA_PARAMS = "extra_params";

    /**
     * Null params produce an intent without the extra, which onCreate answers by finishing with
     * "Empty params".
     */
    public static void start(final Context context, final DiscountsDetailFragment.Params params) {
        Intent starter = new Intent(context, DiscountsDetailMenuActivity.class);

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
        if (this.getIntent().hasExtra(EXTRA_PARAMS)) {

            String json = this.getIntent().getStringExtra(EXTRA_PARAMS);
            final DiscountsDetailFragment.Params params = gson.fromJson(json, DiscountsDetailFragment.Params.class);

            final FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            DiscountsDetailFragment discountsDetailFragment = DiscountsDetailFragment.newInstance(params);
            ft.replace(R.id.fragment_Content, discountsDetailFragment);
            // The fragment replaces fragment_Content with no back-stack entry, so back closes this
            // activity.
            ft.commit();
        } else {
            // Reached only when no extra was passed; no fragment is created.
            finishWithMessage("Empty params");
        }
    }


}
