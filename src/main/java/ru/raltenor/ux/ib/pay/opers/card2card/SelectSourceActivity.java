/*
 * An activity that hosts SelectSourceFragment. start serializes the start parameters to JSON in an
 * intent extra, and onCreate parses them back and hands them to the fragment.
 */
package ru.raltenor.ux.ib.pay.opers.card2card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;

public class SelectSourceActivity extends SessionBaseFragmentActivity {
    // Static ---------------------------------------------------------------------
    public static final String TAG = SelectSourceActivity.class.getSimpleName();
    public static final String EXTRA_START_PARAMS = "extra_start_params";

    public static void start(Context context, SelectSourceWidgetStartParams params) {
        Intent intent = new Intent(context, SelectSourceActivity.class);
        intent.putExtra(EXTRA_START_PARAMS, ParserUtils.newGson().toJson(params));
        context.startActivity(intent);
    }

    // Overrides ------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Back simply closes the activity.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selectsource);

        Gson gson = ParserUtils.newGson();

        String startParamsString = getIntent().getStringExtra(EXTRA_START_PARAMS);
        // When the extra is reported empty, onCreate stops here, before any parsing.
        boolean returnForError = finishIfEmpty(startParamsString, "StartParamsString is empty");
        if (returnForError) {
            return;
        }

        SelectSourceWidgetStartParams startParams = gson.fromJson(startParamsString, SelectSourceWidgetStartParams.class);

        // Only on a first creation; after recreation the fragment manager restores the existing
        // fragment, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_Content, SelectSourceFragment.newInstance(startParams));
            transaction.commit();
        }
    }

    // Callbacks ------------------------------------------------------------------
    public void onValueChecked(View view) {
        // Uses the base class's back handling instead of the plain finish in the override above.
        super.onBackPressed();
    }
}
