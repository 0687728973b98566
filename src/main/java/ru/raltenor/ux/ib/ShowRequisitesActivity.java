/*
 * Shows payment requisites. start() serialises a PayRequisitesResponse to JSON in the intent, and
 * onCreate parses it back into a ShowRequisitesFragment placed in R.id.fragment_Content. If the
 * extra is missing or empty, finishIfEmpty finishes the activity before any parsing takes place.
 */
package ru.raltenor.ux.ib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.io.resp.PayRequisitesResponse;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class ShowRequisitesActivity extends SessionBaseFragmentActivity {

	public static final String TAG = ShowRequisitesActivity.class.getSimpleName();

    public static final String EXTRA_REQUISITES = "extra_requisites";

    public static void start(Context context, PayRequisitesResponse response){
        Intent intent = new Intent(context, ShowRequisitesActivity.class);

        Gson gson = ParserUtils.newGson();
        intent.putExtra(EXTRA_REQUISITES, gson.toJson(response));

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_requisites);

        Gson gson = ParserUtils.newGson();

        String requisitesJson = getIntent().getStringExtra(EXTRA_REQUISITES);
        // Returning right after finishIfEmpty keeps the fragment transaction from running on an
        // activity that is finishing.
        if (finishIfEmpty(requisitesJson, "RequisitesJson is empty")) {
            return;
        }

        PayRequisitesResponse requisites = gson.fromJson(requisitesJson, PayRequisitesResponse.class);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, since onCreate adds a new one
        // on every creation.
        transaction.replace(R.id.fragment_Content, ShowRequisitesFragment.newInstance(requisites));
        transaction.commit();
    }
}
