/*
 * Single-screen host for card number entry: start puts EnterCardNumberStartParams into the intent
 * as JSON, and onCreate parses it, uses its title as the screen title and places
 * EnterCardNumberFragment into fragment_Content.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class EnterCardNumberActivity extends SessionBaseFragmentActivity {

    public static final String TAG = EnterCardNumberActivity.class.getSimpleName();

    public static final String EXTRA_START_PARAMS = "extra_start_params";

    public static void start(Context context, EnterCardNumberStartParams startParams) {
        Intent starter = new Intent(context, EnterCardNumberActivity.class);
        starter.putExtra(EXTRA_START_PARAMS, ParserUtils.newGson().toJson(startParams));
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entercardnumber);

        String startParamsString = getIntent().getStringExtra(EXTRA_START_PARAMS);
        // The return stops onCreate when finishIfEmpty reports an empty extra, so nothing below
        // has to handle a missing JSON string.
        if (finishIfEmpty(startParamsString, "StartParamsString is empty")) {
            return;
        }

        EnterCardNumberStartParams startParams =
                ParserUtils.newGson().fromJson(startParamsString, EnterCardNumberStartParams.class);

        setTitle(startParams.title);

        // After recreation the fragment manager restores the existing fragment, so it is added
        // only on first creation to avoid a second copy.
        if (savedInstanceState == null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();

            transaction.replace(R.id.fragment_Content, EnterCardNumberFragment.newInstance(startParams));

            transaction.commit();
        }
    }
}
