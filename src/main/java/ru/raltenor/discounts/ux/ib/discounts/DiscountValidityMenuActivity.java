/*
 * Hosts DiscountValidityFragment on the menu-based activity base, with the same flow as the
 * dashboard variant. start writes Params as JSON into an intent extra, and onCreate parses it and
 * places the fragment into fragment_Content. When the extra is missing, finishIfEmpty is called
 * with a message instead of finish.
 */
package ru.raltenor.discounts.ux.ib.discounts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.discounts.R;
import ru.raltenor.utils.project.ParserUtils;

/**
 * Показ условий применения скидки
 */
public class DiscountValidityMenuActivity extends DiscountBaseMenuActivity {

    public static final String TAG = DiscountValidityMenuActivity.class.getSimpleName();
    public static final String EXTRA_PARAMS = "extra_params";

    /**
     * Parsed from the intent in onCreate; stays null when the extra is absent.
     */
    public DiscountValidityFragment.Params params;

	public static void start(Context context, DiscountValidityFragment.Params params) {
        Intent intent = new Intent(context, DiscountValidityMenuActivity.class);
        if (params != null) {
            Gson gson = ParserUtils.newGson();
            intent.putExtra(EXTRA_PARAMS, gson.toJson(params));
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discounts);
        Gson gson = ParserUtils.newGson();
        if (getIntent().hasExtra(EXTRA_PARAMS)) {
            // The extra is JSON written by start with the same ParserUtils Gson, so the Params
            // field names must match on both sides.
            params = gson.fromJson(getIntent().getStringExtra(EXTRA_PARAMS), DiscountValidityFragment.Params.class);

            // fragment
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            DiscountValidityFragment fragment = DiscountValidityFragment.newInstance(params);
            fragmentTransaction.replace(R.id.fragment_Content, fragment);
            fragmentTransaction.commit();
        } else {
            // Reached when start was called with null params, because then no extra is put on the
            // intent.
            finishIfEmpty("Params is null");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button behaves like the back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
