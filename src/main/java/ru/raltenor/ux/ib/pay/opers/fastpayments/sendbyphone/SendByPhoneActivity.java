/*
 * Hosts SendByPhoneFragment in the shared widget layout and finishes with RESULT_OK once the
 * confirmation screen reports success. start opens it with a plain Intent, onCreate adds the
 * fragment, and the outcome comes back through onBaseActivityResult.
 */
package ru.raltenor.ux.ib.pay.opers.fastpayments.sendbyphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentManager;

import ru.raltenor.R;
import ru.raltenor.ux.base.SessionBaseFragmentActivity;
import ru.raltenor.ux.ib.pay.confirmation.ConfirmationActivity;

public class SendByPhoneActivity extends SessionBaseFragmentActivity {
    /* Internal */
    @Override
    public void onBaseActivityResult(int requestCode, int resultCode, Intent data) {
        super.onBaseActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ConfirmationActivity.RESULT_ACTIVITY_REQUEST_CODE:
                // A confirmation that did not end with RESULT_OK leaves this screen open.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // Set before finish so the caller also receives success from this screen.
                setResult(RESULT_OK);
                finish();
                break;

            default:
                break;
        }
    }

    /* Life */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_widget);
        // Only on a fresh start; after recreation the FragmentManager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            SendByPhoneFragment sendByPhoneFragment = SendByPhoneFragment.newInstance();
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_Content, sendByPhoneFragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fp_top, menu);
        return true;
    }

    /* Static */
    public static void start(Context context) {
        Intent starter = new Intent(context, SendByPhoneActivity.class);
        context.startActivity(starter);
    }
}
