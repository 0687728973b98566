/*
 * Starts the operation details screen for a result, encoding the parameters as JSON and the
 * document as a Serializable extra; a back press reports RESULT_OK, and a separate top menu is
 * inflated.
 */
package ru.raltenor.ux.ib;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;

import com.google.gson.Gson;

import java.io.Serializable;

import ru.raltenor.R;
import ru.raltenor.utils.project.ParserUtils;
import ru.raltenor.ux.ib.operdetails.OperDetailsFragment;

public class FpOperDetailsActivity extends OperDetailsActivity {
    public static final int RESULT_ACTIVITY_REQUEST_CODE = 7503;

    public static final String EXTRA_PARAMS = "extra_params";
    public static final String EXTRA_DOCUMENT = "extra_document";


    /**
     * The extra keys carry the same string values as in OperDetailsActivity, so the inherited
     * onCreate reads these extras back unchanged.
     */
    public static void start(Activity activity, OperDetailsFragment.Params params, Serializable doc) {
        Intent i = new Intent(activity, FpOperDetailsActivity.class);
        Gson gson = ParserUtils.newGson();
        if (params != null) {
            i.putExtra(EXTRA_PARAMS, gson.toJson(params));
        }
        if (doc != null) {
            i.putExtra(EXTRA_DOCUMENT, doc);
        }
        // The caller receives the outcome in onActivityResult under request code 7503.
        activity.startActivityForResult(i, RESULT_ACTIVITY_REQUEST_CODE);
    }


    @Override
    public void onBackPressed() {
        // Back finishes with RESULT_OK instead of the default cancelled result, so the caller sees
        // success when the screen is left this way.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_fp_top, menu);
        return true;
    }
}
