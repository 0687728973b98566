/*
 * Launches the period-selection screen for an account statement and hosts a
 * ChequeSelectDateFragment. start serialises ChequeDateParams to JSON with ParserUtils.newGson and
 * puts the result in the intent. onCreate reads it back through getActivityParams and passes it to
 * the fragment, which serialises it again into its own arguments. When no params were given, the
 * fragment is created with null params.
 */
package ru.raltenor.ux.ib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

/**
 *
 * Экран выбора периода для выписки по счету
 *
 */
public class ChequeSelectDateActivity extends SessionBaseFragmentActivity {

    public static final String TAG = ChequeSelectDateActivity.class.getSimpleName();
    public static final String EXTRA_PARAMS = "extra_params";
    public ChequeSelectDateFragment.ChequeDateParams params;

    public static void start(@NonNull Context context, @Nullable ChequeSelectDateFragment.ChequeDateParams params) {
        Intent intent = new Intent(context, ChequeSelectDateActivity.class);

        Gson gson = ParserUtils.newGson();

        // Null params add no extra, so readParamsFromIntent later returns null.
        if (params != null)
            intent.putExtra(EXTRA_PARAMS, gson.toJson(params));

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chequeselectdate);
        loadFragment();
    }

    /**
     * Подгружает {@link ChequeSelectDateFragment}.
     */
    public final void loadFragment() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Params are parsed on the first call to getActivityParams, which happens here.
        ft.replace(R.id.fragment_Content, ChequeSelectDateFragment.newInstance(getActivityParams()));
        ft.commit();
    }

    /**
     * Возвращает параметры фрагмента из пришедшего интента.
     *
     * @return параметры фрагмента
     */
    public final ChequeSelectDateFragment.ChequeDateParams getActivityParams() {
        // The params are parsed once and cached in the field, so later calls return the same
        // object.
        if (params == null) {
            params = readParamsFromIntent();
        }
        return params;
    }

    /**
     * Читает и разбирает параметры,пришедшие с интентом.
     *
     * @return параметры фрагмента
     */
    public final ChequeSelectDateFragment.ChequeDateParams readParamsFromIntent() {
        // Without the extra this returns null instead of parsing; the key must match the one used
        // in start.
        if (!getIntent().hasExtra(EXTRA_PARAMS))
            return null;

        String paramsGson = getIntent().getStringExtra(EXTRA_PARAMS);

        Gson gson = ParserUtils.newGson();
        // Uses the same ParserUtils.newGson configuration that start used to write the JSON.
        return gson.fromJson(paramsGson, ChequeSelectDateFragment.ChequeDateParams.class);
    }
}
