/*
 * Hosts OperDetailsFragment. start passes the screen parameters as a JSON string and the document
 * as a Serializable extra. onCreate decodes both with the same project Gson, falls back to default
 * parameters and a null document when extras are missing, and places the fragment in the content
 * container.
 */
package ru.raltenor.ux.ib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.operdetails.OperDetailsFragment;

/**
 * Активити для детализации операции.
 *
 * @see OperDetailsFragment
 */
public class OperDetailsActivity extends SessionBaseFragmentActivity {
    @SuppressWarnings("unused")
    public static final String TAG = OperDetailsActivity.class.getSimpleName();

    public static final String EXTRA_PARAMS = "extra_params";
    public static final String EXTRA_DOCUMENT = "extra_document";

    /**
     * Запустить активити детализации операции
     *
     * @param context контекст
     * @param params параметры экрана
     * @param doc документ
     */
    public static void start(Context context, OperDetailsFragment.Params params, Serializable doc) {
        Intent i = new Intent(context, OperDetailsActivity.class);
        Gson gson = ParserUtils.newGson();
        if (params != null) {
            // Params travel as JSON, so they must round-trip through the Gson from
            // ParserUtils.newGson that onCreate uses to decode them.
            i.putExtra(EXTRA_PARAMS, gson.toJson(params));
        }
        if (doc != null) {
            i.putExtra(EXTRA_DOCUMENT, doc);
        }
        // A plain start with no result, unlike the request-code start in FpOperDetailsActivity.
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_operdetails);

        // Used only when the intent carries no parameters extra.
        OperDetailsFragment.Params defaultParams = new OperDetailsFragment.Params();
        Gson gson = ParserUtils.newGson();
        // The document is null when the extra is missing, and the fragment receives that null.
        final OperDetailsFragment f =
                OperDetailsFragment.newInstance(
                        getIntent().hasExtra(EXTRA_PARAMS) ? gson.fromJson(getIntent().getStringExtra(EXTRA_PARAMS), OperDetailsFragment.Params.class) : defaultParams,
                        getIntent().hasExtra(EXTRA_DOCUMENT) ? getIntent().getSerializableExtra(EXTRA_DOCUMENT) : null);


        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace runs on every onCreate, including recreation, so a new fragment takes the
        // container in place of any restored one.
        ft.replace(R.id.fragment_Content, f);
        ft.commit();

    }
}
