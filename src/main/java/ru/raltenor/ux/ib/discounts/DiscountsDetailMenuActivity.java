/*
 * Hosts DiscountsDetailFragment on its own screen: start writes the params as JSON into an intent
 * extra, and onCreate parses them back and places a new fragment in fragment_Content, or finishes
 * with a message when the extra is missing.
 */
package ru.raltenor.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.ParserUtils;

public class DiscountsDetailMenuActivity extends DiscountBaseMenuActivity {

    private static final String TAG = DiscountsDetailMenuActivity.class.getSimpleName();

    private static final String EXTRA_PARAMS = "extra_params";

    /**
     * A null params adds no extra, so the started activity finishes instead of showing details.
     */
    public static void start(Context context, DiscountsDetailFragment.Params params) {

        Intent intent = new Intent(context, DiscountsDetailMenuActivity.class);
        Gson gson = ParserUtils.newGson();

        if (params != null) {
            String s = gson.toJson(params);
            intent.putExtra(EXTRA_PARAMS, s);
        }

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discounts);

        Gson gson = ParserUtils.newGson();

        if (getIntent().hasExtra(EXTRA_PARAMS)) {

            String s = getIntent().getStringExtra(EXTRA_PARAMS);
            // The params go through JSON twice: parsed here, then written again into the fragment
            // arguments by newInstance.
            DiscountsDetailFragment.Params params = gson.fromJson(s, DiscountsDetailFragment.Params.class);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = DiscountsDetailFragment.newInstance(params);
            ft.replace(R.id.fragment_Content, fragment);
            ft.commit();

        } else {
            finishWithMessage("Empty params");
        }

    }

}
