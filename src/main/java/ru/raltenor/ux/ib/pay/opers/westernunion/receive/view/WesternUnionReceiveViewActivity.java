/*
 * Opens the result screen. start puts the found document (already JSON) and the Gson-encoded
 * country list into intent extras. onCreate decodes both and hands them to a new
 * WesternUnionReceiveViewFragment placed in the content container.
 */
package ru.raltenor.ux.ib.pay.opers.westernunion.receive.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ru.raltenor.R;
import ru.raltenor.io.resp.pay.westernunion.DestinationCountry;
import ru.raltenor.io.resp.pay.westernunion.SearchResponse;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class WesternUnionReceiveViewActivity extends SessionBaseFragmentActivity {

    public static String EXTRA_DOC_KEY = "extra_doc";
    public static String EXTRA_COUNTRIES_KEY = "all_countries";
    /**
     * One shared Gson instance serves both start and onCreate, so encoding and decoding use the
     * same settings.
     */
    public static Gson gson = ParserUtils.newGson();

    public static void start(Context context, String json, List<DestinationCountry> allCountries) {
        Intent intent = new Intent(context, WesternUnionReceiveViewActivity.class);
        intent.putExtra(EXTRA_DOC_KEY, json);
        intent.putExtra(EXTRA_COUNTRIES_KEY, gson.toJson(allCountries));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_widget);

        String jsonDoc = getIntent().getStringExtra(EXTRA_DOC_KEY);
        String jsonCountries = getIntent().getStringExtra(EXTRA_COUNTRIES_KEY);
        SearchResponse.SearchResult doc = gson.fromJson(jsonDoc, SearchResponse.SearchResult.class);
        // The TypeToken keeps the element type, so the JSON array decodes to DestinationCountry
        // objects rather than generic maps.
        List<DestinationCountry> allCountries = gson.fromJson(jsonCountries, new TypeToken<ArrayList<DestinationCountry>>() {}.getType());

        // The fragment is added only on first creation. A recreated activity keeps its restored
        // fragment, which carries its own copy of the data in its arguments.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_Content, WesternUnionReceiveViewFragment.newInstance(doc, allCountries));
            ft.commit();
        }
    }
}
