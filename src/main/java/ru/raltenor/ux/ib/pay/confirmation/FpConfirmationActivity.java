/*
 * A variant of ConfirmationActivity that launches itself with the same extras and adds a fast-pay
 * flag for the hosted fragment. Its start methods match the parent's but target this class. The
 * inherited onCreate reads the extras and calls the overridden initConfirmationFragment, which
 * sets fastPayMode for two document types before creating the fragment. It also inflates
 * menu_fp_top as its options menu.
 */
package ru.raltenor.ux.ib.pay.confirmation;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import androidx.fragment.app.FragmentTransaction;

import ru.raltenor.R;
import ru.raltenor.service.DocType;

public class FpConfirmationActivity extends ConfirmationActivity {

    /**
     * These keys hold the same strings as the parent's, so the inherited onCreate reads what these
     * start methods write.
     */
    public static final String EXTRA_TOPS = "extra_tops";
    public static final String EXTRA_EXTRA_DOCUMENT = "extra_extra_document";

    public static final String EXTRA_DOCUMENT_TYPE = "extra_document_type";
    public static final String EXTRA_RESPONSE = "extra_response";
    public static final String EXTRA_DOCUMENT = "extra_document";
    public static final String EXTRA_PATTERN_ID = "extra_pattern_id";
    public static final String EXTRA_BACK_IF_REST_COUNT_0 = "extra_back_if_rest_count_0";
    /**
     * Becomes true only for IB_DEFAULT_BANK_FAST_PAY or IB_DEFAULT_BANK_CANCEL, and nothing here
     * sets it back to false.
     */
    public boolean fastPayMode = false;

    public static void start(Activity activity, DocType docType, String document, String response, String[] tops, String extra_document, Long patten_id) {
        start(activity, docType, document, response, tops, extra_document, patten_id, false);
    }

    public static void start(Activity activity, DocType docType, String document, String response, String[] tops, String extra_document, Long patten_id, boolean isProfile) {
        Intent intent = new Intent(activity, ru.raltenor.ux.ib.pay.confirmation.FpConfirmationActivity.class);
        intent.putExtra(EXTRA_DOCUMENT, document);
        intent.putExtra(EXTRA_DOCUMENT_TYPE, docType.name());
        intent.putExtra(EXTRA_RESPONSE, response);
        intent.putExtra(EXTRA_BACK_IF_REST_COUNT_0, isProfile);
        if (tops != null) intent.putExtra(EXTRA_TOPS, tops);
        if (extra_document != null) intent.putExtra(EXTRA_EXTRA_DOCUMENT, extra_document);
        if (patten_id != null) intent.putExtra(EXTRA_PATTERN_ID, patten_id);
        // Uses the parent's request code, so a caller receives results from both activities under
        // the same code.
        activity.startActivityForResult(intent, RESULT_ACTIVITY_REQUEST_CODE);
    }


    @Override
    public void initConfirmationFragment(String document, DocType docType, String response, String[] tops, String extra_document, Long patten_id, boolean isProfile) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Only these two types switch the fragment into fast-pay mode. Every other type passes
        // false.
        if (docType == DocType.IB_DEFAULT_BANK_FAST_PAY || docType == DocType.IB_DEFAULT_BANK_CANCEL)
            fastPayMode = true;
        fragmentTransaction.replace(R.id.fragment_Content, ConfirmationFragment.newInstance(
                document, docType, response, tops, extra_document, patten_id, isProfile, fastPayMode));
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes menu_fp_top show as this screen's options menu.
        getMenuInflater().inflate(R.menu.menu_fp_top, menu);
        return true;
    }

}
