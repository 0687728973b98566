/*
 * Opens a confirmation screen for a prepared document and hosts a ConfirmationFragment in it. A
 * caller uses a static start method, which puts the document, the DocType name, the response and
 * the optional tops, extra document, pattern id and profile flag into Intent extras. It then
 * starts this activity for a result under RESULT_ACTIVITY_REQUEST_CODE. onCreate reads the same
 * extras back, sets the action bar title from the DocType and passes the values to
 * initConfirmationFragment, which subclasses may override. When a child screen returns RESULT_OK
 * under FpOperDetailsActivity's request code, this activity sets RESULT_OK and finishes, which
 * passes the success back to its own caller.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.service.DocType;
import ru.raltenor.utils.project.Logger;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.FpOperDetailsActivity;

public class ConfirmationActivity extends SessionBaseFragmentActivity {

    /**
     * The EXTRA keys are written by start and read by onCreate, so both sides must use the same
     * strings. FpConfirmationActivity declares the same values again.
     */
    public static final String EXTRA_TOPS = "extra_tops";
    public static final String EXTRA_EXTRA_DOCUMENT = "extra_extra_document";
    public static final String TAG = ConfirmationActivity.class.getSimpleName();
    public static final String EXTRA_DOCUMENT_TYPE = "extra_document_type";
    public static final String EXTRA_RESPONSE = "extra_response";
    public static final String EXTRA_DOCUMENT = "extra_document";
    public static final String EXTRA_PATTERN_ID = "extra_pattern_id";
    /**
     * This key carries the isProfile flag.
     */
    public static final String EXTRA_BACK_IF_REST_COUNT_0 = "extra_back_if_rest_count_0";
    /**
     * Both start overloads pass this code to startActivityForResult, both here and in
     * FpConfirmationActivity.
     */
    public static final int RESULT_ACTIVITY_REQUEST_CODE = 7502;

    /**
     * Passes isProfile as false.
     */
    public static void start(Activity activity, DocType docType, String document, String response, String[] tops, String extra_document, Long patten_id) {
        start(activity, docType, document, response, tops, extra_document, patten_id, false);
    }

    /**
     * tops, extra_document and patten_id are put only when they are non-null, so onCreate can test
     * for them with hasExtra. docType must be non-null because its name() is stored.
     */
    public static void start(Activity activity, DocType docType, String document, String response, String[] tops, String extra_document, Long patten_id, boolean isProfile) {
        Intent intent = new Intent(activity, ConfirmationActivity.class);
        intent.putExtra(EXTRA_DOCUMENT, document);
        intent.putExtra(EXTRA_DOCUMENT_TYPE, docType.name());
        intent.putExtra(EXTRA_RESPONSE, response);
        intent.putExtra(EXTRA_BACK_IF_REST_COUNT_0, isProfile);
        if (tops != null) intent.putExtra(EXTRA_TOPS, tops);
        if (extra_document != null) intent.putExtra(EXTRA_EXTRA_DOCUMENT, extra_document);
        if (patten_id != null) intent.putExtra(EXTRA_PATTERN_ID, patten_id);
        activity.startActivityForResult(intent, RESULT_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Replaces whatever is in fragment_Content with a new ConfirmationFragment. onCreate calls
     * this only on a fresh start, never on recreation.
     */
    public void initConfirmationFragment(String document, DocType docType, String response, String[] tops, String extra_document, Long patten_id, boolean isProfile) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_Content, ConfirmationFragment.newInstance(
                document, docType, response, tops, extra_document, patten_id, isProfile));
        fragmentTransaction.commit();
    }

    @Override
    public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
        super.onBaseActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK under FpOperDetailsActivity's request code closes this screen; any other
        // result is left to the base class.
        if (requestCode == FpOperDetailsActivity.RESULT_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_commit);

        // On recreation the fragment manager already holds the earlier fragment, so returning here
        // avoids adding a second one.
        if (savedInstanceState != null) return;

        // finishIfEmpty is reached only when both the type extra and the document extra are
        // absent. If either one is present, reading continues.
        if (!(getIntent().hasExtra(EXTRA_DOCUMENT_TYPE)) && !(getIntent().hasExtra(EXTRA_DOCUMENT))) {
            this.finishIfEmpty("DocType is empty");
            return;
        }

        final String document = getIntent().getStringExtra(EXTRA_DOCUMENT);
        // valueOf needs the exact constant name that start wrote through docType.name().
        final DocType docType = DocType.valueOf(getIntent().getStringExtra(EXTRA_DOCUMENT_TYPE));
        Logger.e(TAG, "docType=" + docType.name());
        final String response = getIntent().getStringExtra(EXTRA_RESPONSE);

        final String[] tops = getIntent().hasExtra(EXTRA_TOPS) ? getIntent().getStringArrayExtra(EXTRA_TOPS) : null;
        final String extra_document = getIntent().hasExtra(EXTRA_EXTRA_DOCUMENT) ? getIntent().getStringExtra(EXTRA_EXTRA_DOCUMENT) : null;
        // -1 marks an absent id, so a stored id of -1 also comes back as null. For example, 42
        // gives 42L, while no extra or -1 gives null.
        final Long patten_id = (getIntent().hasExtra(EXTRA_PATTERN_ID) && (getIntent().getLongExtra(EXTRA_PATTERN_ID, -1) != -1)) ? getIntent().getLongExtra(EXTRA_PATTERN_ID, -1) : null;
        // Falls back to false when the extra is missing. Both start overloads always write it.
        final boolean isProfile = getIntent().hasExtra(EXTRA_BACK_IF_REST_COUNT_0) ? getIntent().getBooleanExtra(EXTRA_BACK_IF_REST_COUNT_0, false) : false;

        // IB_OUR_ACC_TRANSFER and IB_CARD_PAY each get their own title string, and every other
        // type gets podtverjdenie.
        switch (docType) {
            case IB_OUR_ACC_TRANSFER:
                this.getSupportActionBar().setTitle(R.string.perevod);
                break;
            case IB_CARD_PAY:
                this.getSupportActionBar().setTitle(R.string.platej);
                break;
            default:
                this.getSupportActionBar().setTitle(R.string.podtverjdenie);
                break;
        }

        initConfirmationFragment(document, docType, response, tops, extra_document, patten_id, isProfile);
    }

}
