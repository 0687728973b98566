/*
 * An activity that hosts SelectOurCardFragment for picking a card. start() stores SelectCardParams
 * in the intent as JSON, and onCreate parses them back or falls back to defaults when the extra is
 * absent. onCreate then places the fragment in R.id.fragment_Content. When a result arrives with
 * RESULT_OK for the request code held in the params, the activity finishes.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class SelectOurCardActivity extends SessionBaseFragmentActivity {

    public static final String EXTRA_PARAMS = "extra_params";

    public SelectCardParams selectCardParams;

    public static void start(Context ctx, SelectCardParams params) {
        Intent intent = new Intent(ctx, SelectOurCardActivity.class);
        // JSON text carries the params through the intent without SelectCardParams having to be
        // Parcelable.
        intent.putExtra(EXTRA_PARAMS, ParserUtils.newGson().toJson(params));
        ctx.startActivity(intent);
    }

    @Override
    public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
        super.onBaseActivityResult(requestCode, resultCode, data);
        // selectCardParams is assigned in onCreate, which runs before any result is delivered, so
        // it is not null here.
        if (RESULT_OK == resultCode && requestCode == selectCardParams.targetActivityRequestCode) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selectourcard);
        Gson gson = ParserUtils.newGson();
        if (getIntent().hasExtra(EXTRA_PARAMS)) {
            selectCardParams = gson.fromJson(getIntent().getStringExtra(EXTRA_PARAMS), SelectCardParams.class);
        } else {
            selectCardParams = new SelectCardParams();
        }

        // Runs on every onCreate, including recreation, so any restored fragment is replaced by a
        // new one built from the intent's params.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_Content, SelectOurCardFragment.newInstance(selectCardParams));
        ft.commit();
    }

}
