/*
 * Menu screen that hosts a DiscountValidityFragment on the session-based menu activity. It passes
 * Params the same way as the dashboard variant: as Gson JSON in the intent, decoded in onCreate
 * and handed on to the fragment.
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

public class DiscountValidityMenuActivity extends DiscountBaseMenuActivity {

    private static final String TAG = DiscountValidityMenuActivity.class.getSimpleName();

    private static final String EXTRA_PARAMS = "extra_params";

    private DiscountValidityFragment.Params params;

    /**
     * When params is null, no extra is added, so onCreate takes the finishIfEmpty path.
     */
    public static void start(final Context context, DiscountValidityFragment.Params params){
        Intent intent = new Intent(context, DiscountValidityMenuActivity.class);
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
        // The JSON is decoded here and then encoded again by newInstance into the fragment
        // arguments. The params field keeps this decoded copy.
        if (getIntent().hasExtra(EXTRA_PARAMS)) {
            String json = getIntent().getStringExtra(EXTRA_PARAMS);
            params = parser.fromJson(json, DiscountValidityFragment.Params.class);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment fragment = DiscountValidityFragment.newInstance(params);
            ft.replace(R.id.fragment_Content, fragment);
            ft.commit();
        } else {
            // The dashboard variant calls finish directly. Here a missing extra goes to
            // finishIfEmpty together with a message.
            finishIfEmpty("Params is null");
        }
    }

}
